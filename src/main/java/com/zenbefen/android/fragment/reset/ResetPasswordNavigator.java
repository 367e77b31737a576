/*
 * Callbacks the reset-password fragments use to have their host activity switch screens, show or
 * hide progress, or retry.
 */
package com.zenbefen.android.fragment.reset;

public interface ResetPasswordNavigator {
    void showLogin(String email);
    void showResetConfirm(String email);
    void showInbox(String email);
    void showError();
    void retryConnection();
    void showProgress();
    void hideProgress();
    void openQrScanner();
}
