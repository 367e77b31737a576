package cc.zenbefen.appexport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Adds devices to a project by scanning their QR codes (used when Wi-Fi provisioning is off).
 * Closing returns to the dashboard.
 */
public final class QrProvisioningActivity extends cc.zenbefen.export.activity.QrProvisioningActivity {

    public static Intent createIntent(Context context, int projectId) {
        Intent intent = new Intent(context, QrProvisioningActivity.class);
        intent.setAction("cc.zenbefen.export.SHOW_QR_SCAN");
        intent.putExtra("projectId", projectId);
        return intent;
    }

    @Override
    protected void onCloseRequested(boolean hasDevices) {
        setResult(hasDevices ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
