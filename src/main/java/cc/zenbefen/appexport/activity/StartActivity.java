/*
 * Entry screen with login and sign-up buttons that open their own activities. Two boolean
 * resources decide whether the product and company names are shown, and hidden labels are removed
 * from the layout. The current theme's login style colours the background and status bar, while
 * the widget button styles colour the two buttons. Pressing Back turns cloud mode off and stops
 * the communication service before the screen closes.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.activity.BaseThemedActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;

public final class StartActivity extends BaseThemedActivity {

    private StyledOffsetButton loginButton;
    private StyledOffsetButton signUpButton;
    private TextView productNameText;
    private TextView companyNameText;

    /**
     * One listener serves both buttons and dispatches on the view id; clicks from any other id do
     * nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.login_button: {
                    openLogin();
                    break;
                }
                case R.id.signup_button: {
                    openRegister();
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(clickListener);
        signUpButton = findViewById(R.id.signup_button);
        signUpButton.setOnClickListener(clickListener);
        productNameText = findViewById(R.id.text_product);
        Resources res = getResources();
        // GONE instead of INVISIBLE, so a hidden label takes no space in the layout.
        if (res.getBoolean(R.bool.start_show_product_name)) {
            productNameText.setText(getString(R.string.product_name));
        } else {
            productNameText.setVisibility(View.GONE);
        }
        companyNameText = findViewById(R.id.text_company);
        if (res.getBoolean(R.bool.start_show_company_name)) {
            companyNameText.setText(getString(R.string.company_name));
        } else {
            companyNameText.setVisibility(View.GONE);
        }
        // Must run after the lookups above, because it styles the button and label fields.
        applyTheme();
    }

    private void applyTheme() {
        ThemeManager manager = ThemeManager.getInstance();
        AppTheme theme = manager.getCurrentTheme();
        ButtonStyle buttonStyle = theme.widgetSettings.button;
        LoginStyle loginStyle = theme.login;

        int bgColor = theme.parseColor(loginStyle.backgroundColor);
        findViewById(R.id.layout_top).setBackgroundColor(bgColor);
        // A light theme passes darkTheme=false, so the status bar gets dark icons; a dark theme
        // gets light icons.
        setStatusBarStyle(bgColor, !theme.isLight());

        // Login uses the primary button style and sign-up uses secondaryButton1, so the two
        // actions look different.
        ThemeHelper.applyStyledButton(loginButton, theme, buttonStyle.primaryButton);
        ThemeHelper.applyStyledButton(signUpButton, theme, buttonStyle.secondaryButton1);

        manager.applyTextStyle(companyNameText, theme, theme.getTextStyle(loginStyle.companyNameTextStyle));
        manager.applyTextStyle(productNameText, theme, theme.getTextStyle(loginStyle.projectNameTextStyle));
    }

    protected void setStatusBarStyle(int color, boolean darkTheme) {
        // Before Lollipop there is no status bar colour API, so the window is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        final int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // The translucent flag is cleared and the draw-system-bar-backgrounds flag is added,
        // because setStatusBarColor has no visible effect otherwise.
        window.clearFlags(flag);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ColorUtils.toStatusBarColor(color));
        // The light-status-bar flag exists from API 23. Passing 0 for dark themes also clears any
        // other system UI visibility flags on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (darkTheme) {
                decorView.setSystemUiVisibility(0);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cloud is disabled and the service stopped before super.onBackPressed closes the screen,
        // so nothing keeps running after the user leaves.
        ZenbefenApplication app = (ZenbefenApplication) getApplication();
        app.setCloudEnabled(false);
        stopService(new Intent(this, CommunicationService.class));
        super.onBackPressed();
    }

    //******** handlers

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void openRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
    }
}
