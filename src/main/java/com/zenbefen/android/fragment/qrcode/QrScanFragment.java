/*
 * Base for camera scanning screens. It routes each scanned QR value through a chain of
 * LinkHandlers and manages an auto-focus toggle in the options menu. Subclasses supply the camera
 * side through setCameraAutoFocus and onScanAreaSized, and they register handlers and per-code
 * messages through addLinkHandler and putMessage. A value reaches the handlers only the first time
 * it is scanned; a repeat either shows its stored message or does nothing. When the view is
 * created, auto focus is restored from saved state or the app's UI preferences, and changing it
 * writes the preference, updates the camera and rebuilds the menu.
 */
package com.zenbefen.android.fragment.qrcode;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.fragment.CommunicationFragment;
import com.zenbefen.android.fragment.MessageDialogFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.qr.QrScanListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class QrScanFragment extends CommunicationFragment implements QrScanListener {

    /**
     * Message text keyed by scanned value, looked up when that value is scanned again.
     */
    protected final HashMap<String,String> messages = new HashMap<>();
    /**
     * Values already passed to the handlers. Each value reaches them at most once per fragment
     * instance, because this set is not saved with the state.
     */
    protected final HashSet<String> handledCodes = new HashSet<>();
    /**
     * Tried in the order they were added. The first handler that returns true ends the search.
     */
    protected final ArrayList<LinkHandler> linkHandlers = new ArrayList<>();

    protected boolean autoFocus = true;

    protected boolean qrCodeEnabled = true;
    /**
     * Scan-format flags, written to the saved state with autoFocus.
     */
    protected boolean barCodeEnabled = false;

    public QrScanFragment() {
        // Set in the constructor so that every instance gets the options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("autoFocus", autoFocus);
        outState.putBoolean("qrCode", qrCodeEnabled);
        outState.putBoolean("barCode", barCodeEnabled);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state takes precedence over the stored preference. Both default to true when the
        // key is missing.
        if (savedInstanceState != null) {
            autoFocus = savedInstanceState.getBoolean("autoFocus", true);
        } else {
            SharedPreferences sharedPreferences = ((ZenbefenApplication) getActivity().getApplication()).uiPreferences;
            autoFocus = sharedPreferences.getBoolean("autoFocusOn", true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.DialogLayoutResources.qr, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Exactly one of the two items is visible: the on item while auto focus is on, and the off
        // item otherwise.
        MenuItem onItem = menu.findItem(AppResources.IdResources.action_autofocus_on);
        onItem.setVisible(autoFocus);
        MenuItem offItem = menu.findItem(AppResources.IdResources.action_autofocus_off);
        offItem.setVisible(!autoFocus);

        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        int color = appTheme.parseColor(appTheme.getTextStyle(appTheme.header.getTextStyle()).getColor());
        // Every icon in the menu gets the header text color. Items without an icon are skipped,
        // and mutate() keeps the filter off other users of the same drawable.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable == null) continue;
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two items work as a toggle: choosing the visible on item turns auto focus off, and
        // the off item turns it on.
        if (item.getItemId() == AppResources.IdResources.action_autofocus_on) {
            setAutoFocus(false);
            return true;
        } else if (item.getItemId() == AppResources.IdResources.action_autofocus_off) {
            setAutoFocus(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //---------------------------------------------------------------------------------------
    // Auto Focus
    //---------------------------------------------------------------------------------------

    private void setAutoFocus(boolean on) {
        // The order is field, stored preference, camera, then menu invalidation, so
        // onPrepareOptionsMenu sees the new value when the menu is rebuilt.
        this.autoFocus = on;

        SharedPreferences sharedPreferences = ((ZenbefenApplication) getActivity().getApplication()).uiPreferences;
        // apply() writes the preference asynchronously, so the write does not block the UI thread.
        sharedPreferences.edit().putBoolean("autoFocusOn", on).apply();

        setCameraAutoFocus(on);

        getActivity().invalidateOptionsMenu();
    }

    protected abstract void setCameraAutoFocus(boolean on);

    protected abstract void onScanAreaSized(int messageRes, int duration);

    //---------------------------------------------------------------------------------------
    // Uri Handlers
    //---------------------------------------------------------------------------------------

    @Override
    public void onQrCodeScanned(String value) {
        // Repeats are filtered before any handler runs. Example: scanning the same value twice
        // sends it to the handlers once, and the second scan only acts on the message stored for
        // it, if there is one.
        if (handledCodes.contains(value)) {
            String message = messages.get(value);
            if (!TextUtils.isEmpty(message)) {
                // Messages are compared by resolved text. Only the not-public message opens a
                // dialog; any other non-empty message is replaced by the not-zenbefen hint in the
                // scan area with duration 0.
                if (message.equals(getString(AppResources.StringResources.error_qr_not_public)))
                    showMessageDialog(message);
                else {
                    onScanAreaSized(AppResources.StringResources.error_qr_not_zenbefen, 0);
                }

            }
            return;
        }

        // The value is marked as handled before the handlers run and even if none accepts it, so a
        // code no handler accepts is not tried again.
        handledCodes.add(value);
        for (LinkHandler linkHandler : linkHandlers) {
            if (linkHandler.handleUrl(value)) {
                break;
            }
        }
    }

    //---------------------------------------------------------------------------------------
    // Links
    //---------------------------------------------------------------------------------------

    public void addLinkHandler(LinkHandler handler) {
        linkHandlers.add(handler);
    }

    public void putMessage(String key, String message) {
        messages.put(key, message);
    }

    @Override
    public void onCameraFailed() {
        // Camera failure is reported in the same single message dialog used for repeated codes.
        String message = getString(AppResources.StringResources.error_camera_failed);
        showMessageDialog(message);
    }

    private void showMessageDialog(String message) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any dialog already shown under the tag is removed in the same transaction, so at most
        // one message dialog is shown at a time.
        Fragment dialog = fm.findFragmentByTag("message_dialog");
        if (dialog != null) {
            ft.remove(dialog);
        }

        MessageDialogFragment.newInstance(message)
                .show(ft, "message_dialog");
    }

}
