/*
 * Registers the fragment as a server response listener with its BaseActivity in onResume and
 * removes it in onPause. Subclasses therefore get responses only while resumed. A host that is not
 * a BaseActivity never registers the fragment, so its subclasses receive nothing.
 */
package com.zenbefen.android.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenbefen.android.activity.BaseActivity;
import com.zenbefen.android.communication.CommunicationService;

public abstract class CommunicationFragment extends Fragment implements CommunicationService.ServerResponseListener {

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addServiceListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeServiceListener(this);
        }
    }

}
