/*
 * Draws a reporting tile's content: one centred line of text with a report icon at its start, on a
 * rounded, stroked background drawable. init builds the text view, the tinted icon and the
 * background. applyTheme sets stroke, corner radius and typeface from the theme. bind copies one
 * ReportingWidget's edge, style, font size, colours and label into them. The addView overrides
 * admit only the internal text view, so the layout keeps that single child.
 */
package com.zenbefen.android.widget.dashboard.views.reporting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.ReportingWidgetStyle;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.views.styledbutton.ButtonBackgroundDrawable;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

/**
 * Reports tile value layout.
 * 
 */
public class ReportingValueView extends FlexboxLayout {

    private FontSizeDependentTextView valueText;
    private Drawable icon;
    private ButtonBackgroundDrawable background;

    public ReportingValueView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.setFlexDirection(FlexDirection.ROW);
        this.setFlexWrap(FlexWrap.NOWRAP);
        this.setJustifyContent(JustifyContent.CENTER);

        // The same 2 dp value serves as padding and as the starting stroke and corner radius,
        // which applyTheme later replaces with theme values.
        int padding = (int) ThemeHelper.dpToPx(2.0f, context);
        this.setPaddingRelative(padding, padding, padding, padding);

        valueText = new FontSizeDependentTextView(context);
        valueText.setMaxLines(1);
        valueText.setGravity(Gravity.CENTER);
        valueText.setEllipsize(TextUtils.TruncateAt.END);
        valueText.setPaddingRelative(0, 0, 0, 0);

        valueText.setCompoundDrawablePadding((int) ThemeHelper.dpToPx(8.0f, context));

        // mutate() gives this view its own drawable state, so tinting here does not change other
        // users of the same resource.
        icon = ContextCompat.getDrawable(context, AppResources.DrawableResources.icn_scheduled_report_button).mutate();
        // Wrapped so that DrawableCompat.setTint in bind also works on older platform versions.
        icon = DrawableCompat.wrap(icon);
        valueText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // Growth lets the text view take the row's free width, so centred text and ellipsizing use
        // the full tile.
        layoutParams.setFlexGrow(1.0f);
        layoutParams.setAlignSelf(2);
        this.addView(valueText, layoutParams);

        background = new ButtonBackgroundDrawable();
        background.setStroke(padding);
        background.setCornersRadius(padding);

        super.setBackground(background);
    }

    @Override
    public void addView(View child) {
        // Any view other than valueText is silently dropped, including children supplied by a
        // layout file.
        if (child == valueText) {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (child == valueText) {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (child == valueText) {
            super.addView(child, width, height);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child == valueText) {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == valueText) {
            super.addView(child, index, params);
        }
    }

    public FontSizeDependentTextView getValueTextView() {
        return valueText;
    }

    public void applyTheme(AppTheme theme) {
        Context context = this.getContext();

        ReportingWidgetStyle reportingWidget = theme.widget.reportingWidget;
        // Theme values are in dp and become whole pixels, with the fraction cut off by the int
        // cast.
        int stroke = (int) ThemeHelper.dpToPx(reportingWidget.getStroke(), context);
        int cornersRadius = (int) ThemeHelper.dpToPx(reportingWidget.getCornersRadius(), context);

        background.setStroke(stroke);
        background.setCornersRadius(cornersRadius);

        TextStyle valueTextStyle = theme.getTextStyle(reportingWidget.getValueTextStyle());
        valueText.setTypeface(ThemeManager.getInstance().loadTypeface(context, valueTextStyle.getFont(theme)));

        invalidate();
    }

    public void bind(ReportingWidget widget) {
        background.setEdge(widget.getEdge());
        background.setStyle(widget.getButtonStyle());

        FontSize fontSize = widget.getFontSize();
        // The font size is reset only when it differs, which avoids redundant work on the text
        // view.
        if (fontSize != valueText.getFontSize()) {
            valueText.setFontSize(fontSize);
        }

        int textColor = widget.getTextColor();
        // Icon and text share one colour, so the icon follows the widget's text colour.
        DrawableCompat.setTint(icon, textColor);
        valueText.setTextColor(textColor);
        // An empty or null label falls back to the generic reports title string.
        valueText.setText(TextUtils.isEmpty(widget.getLabel()) ? getResources().getString(AppResources.StringResources.title_reports) : widget.getLabel());

        int color = widget.getColor();
        // One colour is passed for both values, so the background is drawn in a single solid
        // colour.
        background.setColors(color, color);

        invalidate();
        SystemHelper.requestLayoutSafely(this);
    }
}
