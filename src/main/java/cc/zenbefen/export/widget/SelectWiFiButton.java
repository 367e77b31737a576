/*
 * Shows a selected Wi-Fi network name in a themed button, or a hint when no name is set, with a
 * marker at the end of the line. The marker is a down arrow beside the hint, a "change" label
 * beside a name, or a warning icon after initView. Each constructor calls applyTheme with the
 * current theme. applyTheme restyles the background's two state drawables and caches the colors,
 * text size and label that setHint, setSsid and initView use later. The label is painted by the
 * nested TextDrawable.
 */
package cc.zenbefen.export.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import cc.zenbefen.export.R;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.widget.StyledOffsetButton;

@SuppressLint("AppCompatCustomView")
public class SelectWiFiButton extends StyledOffsetButton {

    private String hint;
    private String ssid;

    /**
     * These defaults are replaced in applyTheme, which every constructor runs.
     */
    private int hintColor = Color.LTGRAY;
    private int ssidColor = Color.WHITE;
    private int warningColor = Color.RED;

    private int changeTextSize;
    private int changeTextColor;
    private String changeText;

    @SuppressWarnings("unused")
    public SelectWiFiButton(Context context) {
        super(context);
        init();
    }

    @SuppressWarnings("unused")
    public SelectWiFiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("unused")
    public SelectWiFiButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }


    /**
     * Can be called again with another theme. The cached hint, SSID and warning colors only affect
     * later calls to setHint, setSsid and initView, because this method does not redraw the
     * current text color or end marker.
     */
    public void applyTheme(AppTheme appTheme) {
        InputField inputStyle = appTheme.widgetSettings.inputField;

        // Both stroke colors share one base color and differ only in alpha. The unselected alpha
        // is used for the pressed shape and the stroke alpha for the normal shape.
        int strokeColorU = appTheme.parseColor(inputStyle.getStrokeColor(),
                inputStyle.getStrokeUnselectedAlpha());
        int strokeColor = appTheme.parseColor(inputStyle.getStrokeColor(),
                inputStyle.getStrokeAlpha());

        TextStyle textStyle = appTheme.getTextStyle(inputStyle.getTextStyle());
        ThemeManager.getInstance().applyTextStyle(this, appTheme, textStyle);
        ssidColor = appTheme.parseColor(textStyle);
        hintColor = appTheme.parseColor(textStyle, inputStyle.getHintAlpha());

        int strokeWidth = inputStyle.getStrokeWidth();
        int cornerRadius = inputStyle.getCornerRadius();

        // The cast truncates the stroke width, so 1 dp at a density of 1.5 becomes 1 px. The
        // corner radius keeps its fraction.
        strokeWidth = (int) ThemeHelper.dpToPx(strokeWidth, getContext());
        float radiusPx = ThemeHelper.dpToPx(cornerRadius, getContext());

        int backgroundColor;
        // A white background in the theme is drawn as transparent, and the background alpha is
        // then not used.
        if (inputStyle.getBackgroundColor() == Color.WHITE) {
            backgroundColor = Color.TRANSPARENT;
        } else {
            backgroundColor = appTheme.parseColor(inputStyle.getBackgroundColor(),
                    inputStyle.getBackgroundAlpha());
        }

        // Restyle the two state drawables of the background
        StateListDrawable stateListDrawable = (StateListDrawable) getBackground().mutate();
        // The background must be a StateListDrawable whose children are GradientDrawables; any
        // other background makes these casts throw ClassCastException. Child 0 is treated as the
        // normal shape and child 1 as the pressed shape. mutate() runs first so these changes do
        // not reach other views that share the same drawable resource.
        @SuppressWarnings("all")
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        Drawable normalState = dcs.getChildren()[0];
        Drawable pressedState = dcs.getChildren()[1];
        GradientDrawable normalGradient = (GradientDrawable) normalState;
        GradientDrawable pressedGradient = (GradientDrawable) pressedState;

        pressedGradient.setStroke(strokeWidth, strokeColorU);
        normalGradient.setStroke(strokeWidth, strokeColor);

        pressedGradient.setColor(backgroundColor);
        normalGradient.setColor(backgroundColor);

        pressedGradient.setCornerRadius(radiusPx);
        normalGradient.setCornerRadius(radiusPx);

        // The change label's size goes through dpToPx, so the theme's size is read as dp, not sp.
        TextStyle changeTextStyle = appTheme.getTextStyle(appTheme.provisioning.getChangeButtonTextStyle());

        changeTextSize = (int) ThemeHelper.dpToPx(changeTextStyle.getSize(), getContext());
        changeTextColor = appTheme.parseColor(changeTextStyle.getColor(),
                changeTextStyle.getAlpha());

        warningColor = appTheme.getWarningColor();

        changeText = getContext().getString(R.string.action_change);
    }

    /**
     * The hint is displayed only while no SSID is set. Otherwise it is stored and appears once
     * setSsid receives null or an empty string.
     */
    public void setHint(String hint) {
        this.hint = hint;

        if (TextUtils.isEmpty(ssid)) {
            setText(hint);
            setTextColor(hintColor);
            showHintArrow();
        }
    }

    /**
     * Null and empty both count as no SSID and fall back to the stored hint, which is null if
     * setHint was never called.
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;

        if (TextUtils.isEmpty(ssid)) {
            setText(hint);
            setTextColor(hintColor);
            showHintArrow();
        } else {
            setText(ssid);
            setTextColor(ssidColor);
            showChangeText();
        }
    }

    /**
     * Switches the text to the warning color and puts the warning icon at the end without changing
     * the text. A later setSsid, or setHint while no SSID is set, replaces both the color and the
     * icon.
     */
    public void initView() {
        setTextColor(warningColor);
        showWarningIcon();
    }

    private void showHintArrow() {
        // mutate() gives this drawable its own color filter, so the tint does not reach other
        // users of the same resource.
        Drawable drawable = ContextCompat.getDrawable(getContext(),
                R.drawable.ic_arrow_bottom).mutate();
        drawable.setColorFilter(hintColor, PorterDuff.Mode.SRC_IN);
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    private void showWarningIcon() {
        Drawable drawable = ContextCompat.getDrawable(getContext(),
                R.drawable.icn_alert).mutate();
        drawable.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN);
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    private void showChangeText() {
        // A new TextDrawable is created on each call, using the button's current typeface and the
        // size and color cached in applyTheme.
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, new TextDrawable(changeText,
                getTypeface(), changeTextSize, changeTextColor), null);
    }

    /**
     * Draws one line of text as a drawable. Its intrinsic width and height are the tight glyph
     * bounds, measured once in the constructor, so the compound-drawable slot is sized to fit the
     * label.
     */
    private static final class TextDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;
        private final Rect textBounds = new Rect();

        TextDrawable(String text, Typeface typeface, int size, int color) {
            paint.setTypeface(typeface);
            paint.setTextSize(size);
            paint.setColor(color);
            paint.setTextAlign(Paint.Align.CENTER);
            this.text = text;
            // Measured once here, so later setAlpha or setColorFilter calls change how the text
            // looks but not the drawable's size.
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }

        @Override
        public int getIntrinsicHeight() {
            return textBounds.height();
        }

        @Override
        public int getIntrinsicWidth() {
            return textBounds.width();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            // Align.CENTER centers the text horizontally on centerX. Subtracting exactCenterY,
            // which is negative for glyphs above the baseline, moves the baseline down so the
            // glyphs' middle falls on centerY. For example, glyph bounds from top -10 to bottom 2
            // give exactCenterY -4, so the baseline sits at centerY + 4.
            canvas.drawText(text, bounds.centerX(),
                    bounds.centerY() - textBounds.exactCenterY(), paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

}
