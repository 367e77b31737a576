/*
 * Builds a scrolling acknowledgements screen. onCreateView inflates the container and hands it to
 * addLibraryItems. That method appends one card per library, in the order LibraryList.getAll
 * returns them, then a closing card with extra text. Web URLs in the license text become links.
 * startActivity is overridden so that view intents with data sent through this fragment open in
 * the in-app WebViewActivity with the default theme.
 */
package com.zenbefen.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.activity.WebViewActivity;
import com.zenbefen.android.model.license.Library;
import com.zenbefen.android.model.license.LibraryList;
import com.zenbefen.android.themes.ThemeManager;

import java.util.List;

public final class AcknowledgementsFragment extends Fragment {

    public AcknowledgementsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutResources.fr_acknowledgements, container, false);
        LinearLayout layoutTop = (LinearLayout) view.findViewById(AppResources.IdResources.layout_top);

        //Acknowledgments
        List<Library> licenses = LibraryList.getAll();
        addLibraryItems(inflater, layoutTop, licenses);

        return view;
    }

    /**
     * Each card is inflated with attachToRoot false and then added with addView, so cards appear
     * in list order. An empty list yields only the closing card.
     */
    private void addLibraryItems(LayoutInflater inflater, LinearLayout layoutTop, List<Library> licenses) {
        for (Library library : licenses) {
            View view = inflater.inflate(AppResources.LayoutResources.license_item, layoutTop, false);

            TextView textView = (TextView) view.findViewById(AppResources.IdResources.library_title);
            textView.setText(library.getTitle());

            StringBuilder sb = new StringBuilder();
            sb.append(getString(library.getLicenseTitle())).append("\n");
            if (!TextUtils.isEmpty(library.getCopyright())) {
                sb.append(library.getCopyright()).append('\n');
            }
            sb.append('\n').append(getString(library.getLicenseText()));

            TextView textLicense = (TextView) view.findViewById(AppResources.IdResources.library_license);
            textLicense.setText(sb);
            Linkify.addLinks(textLicense, Linkify.WEB_URLS);

            layoutTop.addView(view);
        }

        // The closing card reuses the license_item layout but fills only the license text view, so
        // its title view keeps whatever the layout defines.
        View view = inflater.inflate(AppResources.LayoutResources.license_item, layoutTop, false);
        TextView textLicense = (TextView) view.findViewById(AppResources.IdResources.library_license);
        textLicense.setText(AppResources.StringResources.acks_additional_text);
        Linkify.addLinks(textLicense, Linkify.WEB_URLS);
        layoutTop.addView(view);
    }

    @Override
    public void startActivity(Intent intent) {
        // Only ACTION_VIEW intents that carry a Uri are redirected. Every other intent, including
        // a view intent with no data, goes to the default handling.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data == null) {
                super.startActivity(intent);
            } else {
                WebViewActivity.startWithTheme(getContext(), data.toString(), ThemeManager.getInstance().getDefaultTheme());
            }
        } else {
            super.startActivity(intent);
        }
    }
}
