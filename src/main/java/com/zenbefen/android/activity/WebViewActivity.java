/*
 * Opens a URL in an in-app WebView with a progress bar, or in an external app when the device has
 * no WebView support. The static launchers put the URL, theme name and color into the intent.
 * onCreate reads these extras back, and the theme overrides use them. When a theme name is given,
 * its color replaces the current theme's colors on the toolbar, status bar and progress bar.
 * Without one, the current theme's styles are used.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.themes.ThemeManager;

public class WebViewActivity extends BaseActivity {

    /**
     * Null when the intent carried no "theme" extra; every styling override branches on this.
     */
    private String themeName;
    /**
     * Falls back to Color.GREEN when no "color" extra is present.
     */
    private int themeColor;
    private ProgressBar progressBar;

    public static void startWithTheme(Context context, String url, AppTheme appTheme) {
        openWebPage(context, url, appTheme.getName(), appTheme.getPrimaryColor());
    }

    public static void openWebPage(Context ctx, String url, String theme, int color) {
        // Without WebView support, an ACTION_VIEW intent is tried. If no installed app can handle
        // it, a toast is shown instead of starting anything.
        if (SystemHelper.hasWebViewFeature(ctx)) {
            Intent intent = new Intent(ctx, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("theme", theme);
            intent.putExtra("color", color);
            ctx.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(intent);
            } else {
                Toast.makeText(ctx,
                        AppResources.StringResources.error_intent_no_web, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.act_web_view);

        initNavigation();

        progressBar = findViewById(AppResources.IdResources.progress);
        // Hidden until the first page starts loading.
        progressBar.setVisibility(View.GONE);

        final WebView webView = findViewById(AppResources.IdResources.webview);
        // Shows the progress bar from page start to page finish. Setting a WebViewClient also
        // makes links load inside this WebView instead of an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        // A WebChromeClient enables browser UI features such as JavaScript dialogs, which a bare
        // WebView does not show.
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        this.themeName = intent.getStringExtra("theme");
        this.themeColor = intent.getIntExtra("color", Color.GREEN);

        // The toolbar title shows the raw URL.
        setTitle(url);
        webView.loadUrl(url);
    }

    @Override
    public AppTheme getAppTheme() {
        AppTheme theme;
        if (themeName != null) {
            theme = ThemeManager.getInstance().getTheme(themeName);
        } else {
            theme = ThemeManager.getInstance().getCurrentTheme();
        }
        return theme;
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        if (themeName != null) {
            // With a named theme, the progress spinner takes the passed color. Otherwise it uses
            // the current theme's loader color and alpha. mutate() keeps the tint from affecting
            // other users of the same drawable.
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(themeColor,
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            AppTheme appTheme = getAppTheme();
            ProjectStyle style = appTheme.projectStyle;
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(
                    appTheme.parseColor(style.getLoaderIndicatorColor(), style.getLoaderIndicatorAlpha()),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected void applyHeaderStyle() {
        super.applyHeaderStyle();
        // Only a named theme overrides the toolbar color that the base header style set.
        if (themeName != null) {
            toolbar.setBackgroundColor(themeColor);
        }
    }

    @Override
    protected void applyStatusBarColor(int color, AppTheme appTheme) {
        // With a named theme, the passed-in color is ignored and the theme color is used for the
        // status bar.
        if (themeName != null) {
            AppTheme theme = getAppTheme();
            super.applyStatusBarColor(themeColor, theme);
        } else {
            super.applyStatusBarColor(color, appTheme);
        }
    }

    @Override
    protected boolean shouldShowConnectProgress() {
        // Turns off the base activity's connection progress indicator for this screen.
        return false;
    }
}
