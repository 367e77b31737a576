/*
 * Connects a Twitter widget to an account through the Twitter SDK's TwitterAuthClient, using a
 * ViewFlipper with connect, connecting and disconnect pages. connect() switches to the connecting
 * page and starts authorization. The SDK delivers the outcome to the callback only after
 * onActivityResult forwards the result to authClient. On success, token, secret and username are
 * written into the widget, and disconnect() clears all three. On load, the widget's secret decides
 * which page appears, and bindWidget is empty because every change goes straight into the widget.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import cc.zenbefen.export.R;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/**
 * Settings screen for the Twitter widget.
 */
public final class TwitterEditActivity extends AbstractEditWidgetActivity {

    /**
     * Holds token, secret and username; a non-null secret is what onWidgetLoaded treats as
     * connected.
     */
    private Twitter twitter;
    /**
     * Created in onCreate; it starts authorization and needs every activity result passed on to
     * it.
     */
    private TwitterAuthClient authClient;

    private ViewFlipper flipper;
    private StyledOffsetButton connectButton;
    private StyledOffsetButton connectingButton;
    private StyledOffsetButton disconnectButton;

    private TextView connectedText;

    public static Intent createIntent(Context context, int projectId, Twitter twitter) {
        Intent intent = new Intent(context, TwitterEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", twitter.getId());
        return intent;
    }

    @Override
    protected int applyTheme() {
        return R.layout.act_export_edit_twitter;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        flipper = (ViewFlipper) findViewById(R.id.twitter_buttons_flipper);

        connectButton = (StyledOffsetButton) findViewById(R.id.button_twitter_connect);
        connectingButton = (StyledOffsetButton) findViewById(R.id.button_twitter_connecting);
        disconnectButton = (StyledOffsetButton) findViewById(R.id.button_twitter_disconnect);

        connectedText = (TextView) findViewById(R.id.twitter_connected_text);

        connectButton.setOnClickListener(clickListener);
        disconnectButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onWidgetLoaded(Widget widget) {
        super.onWidgetLoaded(widget);

        twitter = (Twitter) getWidget();
        // Only the secret is checked; when it is set, the label is rebuilt from the stored
        // username.
        if (twitter.getSecret() != null) {
            showButtonPage(R.id.button_twitter_disconnect, true);
            connectedText.setVisibility(View.VISIBLE);
            showUsername(twitter.getUsername());
        } else {
            showButtonPage(R.id.button_twitter_connect, true);
            connectedText.setVisibility(View.GONE);
        }
    }

    /**
     * Empty because connect and disconnect write straight into the widget.
     */
    @Override
    protected void bindWidget() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super.onCreate, so it exists before connect() or onActivityResult can use
        // it.
        authClient = new TwitterAuthClient();
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme theme = getAppTheme();
        ButtonStyle.ButtonStyleDetails settings = theme.widgetSettings.twitter.getButtonStyle();

        // Connect and connecting share the widget's Twitter button style; disconnect uses the
        // theme's critical button style.
        ThemeHelper.applyStyledButton(connectButton, theme, settings);
        ThemeHelper.applyStyledButton(connectingButton, theme, settings);

        ThemeHelper.applyStyledButton(disconnectButton, theme,
                theme.widgetSettings.button.criticalButton);
    }

    /**
     * Prefixes '@', finds the name in the formatted prompt, and gives only that substring the name
     * style's color, relative size and font. Example: a name size of 16 and a label size of 12
     * give a scale of about 1.33.
     */
    private void showUsername(String username) {
        AppTheme theme = getAppTheme();
        TextStyle userNameStyle = theme.getTextStyle(theme.widgetSettings.twitter.getUserNameTextStyle());
        TextStyle connectedStyle = theme.getTextStyle(theme.widgetSettings.twitter.getConnectedTextStyle());

        ThemeManager.getInstance().applyTextStyle(connectedText, theme, connectedStyle);

        String userName = "@" + username;
        if (userNameStyle.isUppercase()) {
            userName = userName.toUpperCase();
        }

        String message = getString(R.string.prompt_twitter_connected, userName);

        SpannableStringBuilder spanTxt = new SpannableStringBuilder(message);

        int from = message.indexOf(userName);
        int to = from + userName.length();

        spanTxt.setSpan(new ForegroundColorSpan(theme.parseColor(userNameStyle)), from, to,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        if (connectedStyle.getSize() != userNameStyle.getSize()) {
            //adding span only if sizes are different
            float rel = 1.0f * userNameStyle.getSize() / connectedStyle.getSize();
            spanTxt.setSpan(new RelativeSizeSpan(rel), from, to,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (userNameStyle.getFontName() != null
                && !TextUtils.equals(connectedStyle.getFontName(), userNameStyle.getFontName())) {
            Typeface typeface = ThemeManager.getInstance().loadTypeface(this, userNameStyle.getFont(theme));
            spanTxt.setSpan(new CalligraphyTypefaceSpan(typeface), from, to,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        connectedText.setText(spanTxt);
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.TWITTER;
    }

    public void connect() {
        // The flipper is disabled while the connecting page shows, and either callback outcome
        // re-enables it.
        showButtonPage(R.id.button_twitter_connecting, false);
        authClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Token, secret and username are copied from the returned session into the widget.
                TwitterAuthToken authToken = result.data.getAuthToken();

                twitter.setToken(authToken.token);
                twitter.setSecret(authToken.secret);
                twitter.setUsername(result.data.getUserName());

                showButtonPage(R.id.settings_block_twitter_disconnect, true);
                TextView label = (TextView) findViewById(R.id.twitter_connected_text);
                label.setVisibility(View.VISIBLE);
                showUsername(twitter.getUsername());
            }

            @Override
            public void failure(TwitterException ignore) {
                // On failure the view returns to the connect page; the exception is not shown to
                // the user.
                showButtonPage(R.id.button_twitter_connect, true);
            }
        });
    }

    public void disconnect() {
        // Clears all three fields; because onWidgetLoaded checks the secret, the next load shows
        // the connect page.
        showButtonPage(R.id.button_twitter_connect, true);
        twitter.setSecret(null);
        twitter.setToken(null);
        twitter.setUsername(null);
        TextView label = (TextView) findViewById(R.id.twitter_connected_text);
        label.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // TwitterAuthClient completes authorization from this result and only then calls the
        // callback passed to authorize.
        authClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Selects the page by view id and sets whether the flipper is enabled.
     */
    private void showButtonPage(int id, boolean isEnabled) {
        int child = flipper.indexOfChild(flipper.findViewById(id));
        flipper.setDisplayedChild(child);
        flipper.setEnabled(isEnabled);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the connect and disconnect buttons use this listener, so every other view id
            // here is the disconnect button.
            if (view.getId() == R.id.button_twitter_connect) {
                connect();
            } else {
                disconnect();
            }
        }
    };
}
