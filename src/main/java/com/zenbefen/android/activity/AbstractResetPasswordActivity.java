package com.zenbefen.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.LayoutResources;
import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.qrcode.QrScanFragment;
import com.zenbefen.android.fragment.qrcode.QrScanFragmentFactory;
import com.zenbefen.android.fragment.qrcode.RestoreLinkHandler;
import com.zenbefen.android.fragment.reset.NoInternetFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordConfirmFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordExpiredFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordInboxFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordNavigator;
import com.zenbefen.android.fragment.reset.ResetPasswordStartFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordSuccessFragment;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.response.ResetPasswordResponse;

/**
 * Hosts the reset-password steps: ask for the email (start), check the inbox, then a restore link
 * (opened from the mail, given as the intent data, or scanned as a QR code) is verified and leads
 * to the new password (confirm) and the success step. An expired link offers a new one. The intent
 * may carry the email under "email".
 */
public abstract class AbstractResetPasswordActivity extends BaseActivity implements ResetPasswordNavigator {

    private View progressView;
    private RestoreLinkHandler restoreLinkHandler;

    private String email;
    /** The restore link's token while it is being verified, else null. */
    private String pendingToken;
    private String pendingEmail;

    /** The server that sends the restore links (its web links are accepted too). */
    protected abstract String getServerHost();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.act_reset_password);
        setTitle(StringResources.title_forgot_password);
        initNavigation();
        progressView = findViewById(IdResources.progress);
        hideProgress();

        email = getIntent().getStringExtra("email");
        restoreLinkHandler = new RestoreLinkHandler(this, getServerHost()) {
            @Override
            protected void onRestoreRequested(String token, String email) {
                verify(token, email);
            }
        };
        Fragment scanner = getSupportFragmentManager().findFragmentById(IdResources.layout_fr);
        if (scanner instanceof QrScanFragment) {
            ((QrScanFragment) scanner).addLinkHandler(restoreLinkHandler);
        }

        if (savedInstanceState == null && !handleRestoreLink(getIntent())) {
            showStart();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleRestoreLink(intent);
    }

    private boolean handleRestoreLink(Intent intent) {
        Uri data = intent.getData();
        return data != null && restoreLinkHandler.handleUrl(data.toString());
    }

    private void verify(String token, String email) {
        pendingToken = token;
        pendingEmail = email;
        showProgress();
        startService(CommunicationService.resetVerifyIntent(this, token));
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        if (response instanceof ResetPasswordResponse && pendingToken != null
                && ((ResetPasswordResponse) response).getType() == ResetPasswordAction.VERIFY) {
            hideProgress();
            if (response.isSuccess()) {
                showFragment(ResetPasswordConfirmFragment.newInstance(pendingEmail, pendingToken));
            } else {
                showFragment(new ResetPasswordExpiredFragment());
            }
            pendingToken = null;
        }
    }

    private void showStart() {
        if (getZenbefenApplication().isNetworkAvailable()) {
            showFragment(ResetPasswordStartFragment.newInstance(email));
        } else {
            showFragment(NoInternetFragment.newInstance(StringResources.error_network_is_off));
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(IdResources.layout_fr, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void showResetConfirm(String email) {
        showFragment(ResetPasswordSuccessFragment.newInstance(email));
    }

    @Override
    public void showInbox(String email) {
        this.email = email;
        showFragment(new ResetPasswordInboxFragment());
    }

    /** A new restore link is asked for. */
    @Override
    public void showError() {
        showStart();
    }

    @Override
    public void retryConnection() {
        showStart();
    }

    @Override
    public void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void openQrScanner() {
        QrScanFragment qrFragment = QrScanFragmentFactory.createFragment(this);
        qrFragment.addLinkHandler(restoreLinkHandler);
        showFragment(qrFragment);
    }

    @Override
    protected boolean shouldShowConnectProgress() {
        return false;
    }
}
