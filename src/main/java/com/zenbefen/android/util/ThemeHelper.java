/*
 * Applies the app's theme data (colors, fonts, stroke widths and corner radii) to Android views,
 * dialogs, pickers and drawables. Each static method reads style records from an AppTheme
 * (widgetSettings, header, projectStyle). It turns color references into ints with
 * theme.parseColor and dp sizes into pixels with dpToPx, then pushes the results into the given
 * view or into the GradientDrawable layers of its existing background. Some entry points fetch the
 * theme from the ThemeManager singleton; the rest take it as a parameter. The class keeps no
 * fields, so every call only changes the views and drawables it is handed. Button and input-field
 * styling relies on backgrounds that are StateListDrawables whose first two children are
 * GradientDrawables, selected first.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.zenbefen.android.AppLogger;
import cc.zenbefen.export.AppResources.DrawableResources;
import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.themes.styles.settings.InputPinField;
import com.zenbefen.android.themes.styles.settings.Picker;
import com.zenbefen.android.widget.PasswordEditText;
import com.zenbefen.android.widget.StyledOffsetButton;
import com.zenbefen.android.widget.pin.IndexedNumberEditText;
import com.zenbefen.android.widget.pin.IndexedPinButton;
import com.zenbefen.android.widget.pin.ThemableEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Locale;

/**
 * Helper class for styling ui using theme data.
 *
 */
public final class ThemeHelper {

    /**
     * Converts density-independent pixels to pixels with the display metrics of the context's
     * resources. The result is a float, and most callers truncate it with an int cast. For
     * example, at density 2.0, 8 dp gives 16.0 px.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts scaled pixels to pixels, which scales by both the display density and the user's
     * font-size setting.
     */
    public static float spToPx(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Builds a date picker that opens on currentDate, or on minDate when currentDate is null. It
     * is bounded below by minDate and, only when maxDate is given, above by maxDate. minDate is
     * dereferenced for the lower bound in every case, so it must not be null. The listener (named
     * style) receives the chosen date, and tag becomes the dialog title.
     */
    public static DatePickerDialog createDatePicker(DatePickerDialog.OnDateSetListener style, String tag,
                                                    org.joda.time.DateTime currentDate, org.joda.time.DateTime minDate,
                                                    org.joda.time.DateTime maxDate) {
        if (currentDate == null) {
            currentDate = minDate;
        }

        // Joda-Time months run from 1 to 12, while the picker follows the Calendar convention of 0
        // to 11. March (3) is therefore passed as 2.
        DatePickerDialog datePicker = DatePickerDialog.newInstance(style, currentDate.getYear(),
                currentDate.getMonthOfYear() - 1, currentDate.getDayOfMonth());

        // The Locale only shapes the Calendar's week rules; the instant converted from the
        // DateTime stays the same.
        datePicker.setMinDate(minDate.toCalendar(Locale.ENGLISH));
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.toCalendar(Locale.ENGLISH));
        }

        datePicker.setVersion(DatePickerDialog.Version.VERSION_2);
        datePicker.setTitle(tag);
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        // With no current theme, the picker keeps the library's default colors. With a theme, the
        // accent and all button colors use the primary color.
        if (theme != null) {
            datePicker.setThemeDark(theme.isStatusBarLight());
            datePicker.setAccentColor(theme.getPrimaryColor());
            datePicker.setCancelColor(theme.getPrimaryColor());
            datePicker.setOkColor(theme.getPrimaryColor());
        }
        return datePicker;
    }

    /**
     * Creates a time picker with the same theme colors and dark/light choice as createDatePicker.
     * The hour, minute and 24-hour flag go straight to the library.
     */
    public static TimePickerDialog createTimePicker(TimePickerDialog.OnTimeSetListener style,
                                                    int hourOfDay, int minute, boolean is24HourMode, String tag) {
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(style, hourOfDay, minute, is24HourMode);

        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        timePickerDialog.setTitle(tag);
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme != null) {
            timePickerDialog.setThemeDark(theme.isStatusBarLight());
            timePickerDialog.setAccentColor(theme.getPrimaryColor());
            timePickerDialog.setCancelColor(theme.getPrimaryColor());
            timePickerDialog.setOkColor(theme.getPrimaryColor());
        }
        return timePickerDialog;
    }

    /**
     * Returns a builder rather than a built dialog, so callers can still add a title, content and
     * buttons. Without a current theme it falls back to ThemedDialog in the dark theme with the
     * primary typeface. Otherwise every color comes from the theme's picker settings and its text
     * styles.
     */
    public static MaterialDialog.Builder createThemedDialog(Context context) {
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getCurrentTheme();
        if (theme == null) {
            return new ThemedDialog(context)
                    .theme(Theme.DARK);
        } else {
            Picker picker = theme.widgetSettings.picker;

            // The picker's header text style supplies both the title color and the typeface used
            // for the whole dialog.
            TextStyle textStyle = theme.getTextStyle(picker.getHeaderTextStyle());
            Typeface typeface = themeManager.loadTypeface(context, textStyle.getFont(theme));
            // One color, from the pin-type text style, is shared by the content text and all three
            // action buttons.
            int pinTypeColor = theme.parseColor(theme.getTextStyle(picker.getPinTypeTextStyle()).getColor());

            MaterialDialog.Builder builder = new ThemedDialogBuilder(context)
                    .theme(theme.isStatusBarLight() ? Theme.DARK : Theme.LIGHT)
                    .titleColor(theme.parseColor(textStyle.getColor()))
                    .contentColor(pinTypeColor)
                    .widgetColor(theme.getPrimaryColor())
                    .positiveColor(pinTypeColor)
                    .negativeColor(pinTypeColor)
                    .neutralColor(pinTypeColor)
                    .backgroundColor(theme.parseColor(picker.getBackgroundColor()));
            // A missing typeface does not stop the dialog; the builder keeps its default font, and
            // the font and theme names are logged. The NullPointerException is created only to
            // give the log a stack trace and is never thrown.
            if (typeface != null) {
                builder.typeface(typeface, typeface);
            } else {
                AppLogger.logError("UiUtil", "typeface null with name=" + textStyle.getFontName() + " in " + theme.getName(),
                        new NullPointerException());
            }
            return builder;
        }
    }

    /**
     * A plain builder subclass used on the themed path; it adds nothing beyond its constructor.
     */
    private static class ThemedDialogBuilder extends MaterialDialog.Builder {

        ThemedDialogBuilder(Context context) {
            super(context);
        }

    }

    /**
     * The fallback builder used when no theme is active. It sets the primary typeface for both of
     * the builder's typeface slots at construction and swaps the window background when build is
     * called.
     */
    private static class ThemedDialog extends MaterialDialog.Builder {

        ThemedDialog(Context context) {
            super(context);

            ThemeManager themeManager = ThemeManager.getInstance();
            Typeface typeface = themeManager.getPrimaryTypeface(context);
            typeface(typeface, typeface);
        }

        @Override
        public MaterialDialog build() {
            // The window background can only be set once the dialog exists, so it is applied after
            // super.build().
            MaterialDialog dialog = super.build();
            dialog.getWindow().setBackgroundDrawableResource(DrawableResources.bg_dialog);
            return dialog;
        }
    }

    /**
     * setOnKeyListener keeps a single listener, so this replaces any key listener set earlier.
     * Enter hides the keyboard; every key returns false and passes on, so Enter still reaches the
     * field's editor action.
     */
    public static void hideKeyboardOnDone(final EditText editText) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // getSystemService can return null, so the keyboard is hidden only when
                        // the input method manager is available. HIDE_NOT_ALWAYS leaves the
                        // keyboard up if the user forced it open.
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Styles a field with the theme's general input-field settings. See styleEditText for the
     * steps.
     */
    public static void applyInputTheme(EditText editText, AppTheme theme) {
        styleEditText(editText, theme, theme.widgetSettings.inputField);
    }

    /**
     * Gives the checkbox a two-state mark tinted with the given color, then adds 8 dp of start
     * padding and applies the named text style.
     */
    public static void applyCheckBoxTheme(CheckBox checkBox, AppTheme theme, int color, String textStyleName) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        Context context = checkBox.getContext();
        Drawable drawableSelected = ContextCompat.getDrawable(context, DrawableResources.icn_checkmark_selected);
        // SRC_ATOP paints the color over the icon's opaque pixels and keeps its transparent areas,
        // so the mark keeps its shape.
        drawableSelected.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // StateListDrawable picks the first entry whose states match. The checked entry must
        // therefore be added before WILD_CARD, which matches every state and would otherwise
        // always win.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawableSelected);

        Drawable drawableIdle = ContextCompat.getDrawable(context, DrawableResources.icn_checkmark_idle);
        drawableIdle.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        stateListDrawable.addState(StateSet.WILD_CARD, drawableIdle);

        checkBox.setButtonDrawable(stateListDrawable);

        // The 8 dp is added to the current padding rather than replacing it. Calling this twice on
        // one checkbox therefore leaves 16 dp of extra start padding.
        int paddingStart = checkBox.getPaddingStart() + (int) ThemeHelper.dpToPx(8, context);
        checkBox.setPaddingRelative(paddingStart,
                checkBox.getPaddingTop(),
                checkBox.getPaddingEnd(),
                checkBox.getPaddingBottom());

        ThemeManager.getInstance().applyTextStyle(checkBox, theme, theme.getTextStyle(textStyleName));
    }

    /**
     * Draws an input field's outline and fill from an InputField style. The view must already have
     * a background, since that background is mutated unconditionally. Three shapes are handled: a
     * two-child state list is edited in place, any other state list is tinted, and anything else
     * gets a single rectangle.
     */
    public static void applyInputFieldBackground(View view, AppTheme theme, InputField inputField) {
        Context context = view.getContext();

        float cornerRadius;
        // A percent value of -1 means unset and falls back to the dp radius. Otherwise the radius
        // is that percent of the edittext_height dimension. For example, a 96 px height at 50
        // gives 48 px, which fully rounds the ends.
        if (inputField.getCornerRadiusInPercent() != -1) {
            cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.edittext_height)
                    * inputField.getCornerRadiusInPercent() / 100;
        } else {
            cornerRadius = ThemeHelper.dpToPx(inputField.getCornerRadius(), context);
        }
        int strokeWidth = (int) ThemeHelper.dpToPx(inputField.getStrokeWidth(), context);
        // Both stroke colors share one base color and differ only in alpha: strokeAlpha for the
        // selected state and strokeUnselectedAlpha for the rest.
        int strokeSelectedColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeAlpha());
        int strokeUnselectedColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeUnselectedAlpha());

        // A background color of -1 means no fill, so the field is drawn transparent.
        int backgroundColor = inputField.getBackgroundColor() == -1
                ? Color.TRANSPARENT
                : theme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());

        // mutate() detaches this drawable from the constant state shared with other views built
        // from the same resource, so recoloring one field does not recolor the others.
        Drawable background = view.getBackground().mutate();
        if (background instanceof StateListDrawable) {
            StateListDrawable stateListDrawable = (StateListDrawable) background;

            DrawableContainer.DrawableContainerState drawableContainerState =
                    (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();

            // The container's children array can have spare slots left null beyond the real
            // children, so only non-null entries are counted.
            int childCount = 0;
            for (Drawable child : children) {
                if (child != null) {
                    childCount++;
                }
            }
            // The two-child case assumes the children are ordered selected first, then unselected.
            // Only the first child's type is checked before both are cast.
            if (childCount == 2 && children[0] instanceof GradientDrawable) {
                GradientDrawable drawableSelected = (GradientDrawable) children[0];
                GradientDrawable drawableUnselected = (GradientDrawable) children[1];

                drawableSelected.setStroke(strokeWidth, strokeSelectedColor);
                drawableUnselected.setStroke(strokeWidth, strokeUnselectedColor);

                drawableSelected.setColor(backgroundColor);
                drawableUnselected.setColor(backgroundColor);

                drawableSelected.setCornerRadius(cornerRadius);
                drawableUnselected.setCornerRadius(cornerRadius);
            } else {
                // For any other state list, the whole background is tinted instead. Selected views
                // get the selected stroke color, and the empty state set matches everything else,
                // so it must come last. In this path the fill color and corner radius are not
                // applied.
                int[][] state = new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[0],
                };

                int[] colors = new int[]{
                        strokeSelectedColor,
                        strokeUnselectedColor
                };

                ColorStateList colorStateList = new ColorStateList(state, colors);
                // DrawableCompat.wrap can return a different object that supports tinting on older
                // API levels. The wrapped drawable is what gets tinted and set back on the view.
                background = DrawableCompat.wrap(background);
                DrawableCompat.setTintList(background, colorStateList);
                // SRC_IN replaces the drawable's own colors with the tint while keeping its alpha.
                DrawableCompat.setTintMode(background, PorterDuff.Mode.SRC_IN);
                view.setBackground(background);
            }
        } else {
            // A single drawable has no selected state, so it always gets the selected stroke
            // color. A non-gradient background is replaced by a new rectangle rather than edited.
            GradientDrawable drawableBg;
            if (background instanceof GradientDrawable) {
                drawableBg = (GradientDrawable) background;
            } else {
                drawableBg = new GradientDrawable();
            }

            drawableBg.setShape(GradientDrawable.RECTANGLE);
            drawableBg.setStroke(strokeWidth, strokeSelectedColor);
            drawableBg.setCornerRadius(cornerRadius);
            drawableBg.setColor(backgroundColor);
            view.setBackground(drawableBg);
        }
    }

    /**
     * Installs the Enter-key keyboard hiding first. Field classes that style themselves from the
     * whole theme are handed the theme and skip the rest. All other fields get their background,
     * font, colors and size from inputFieldStyle.
     */
    public static void styleEditText(EditText editText, AppTheme theme, InputField inputFieldStyle) {
        ThemeHelper.hideKeyboardOnDone(editText);

        if (editText instanceof ThemableEditText) {
            ((ThemableEditText) editText).applyTheme(theme);
        } else if (editText instanceof IndexedNumberEditText) {
            ((IndexedNumberEditText) editText).applyTheme(theme);
        } else {
            TextStyle textStyle = theme.getTextStyle(inputFieldStyle.getTextStyle());
            int textColor = theme.parseColor(textStyle);
            // The hint uses the text style's color at the input field's hintAlpha, so it is a
            // faded copy of the text color.
            int hintColor = theme.parseColor(textStyle.getColor(), inputFieldStyle.getHintAlpha());
            String fontName = textStyle.getFont(theme);
            int fontSize = textStyle.getSize();

            applyInputFieldBackground(editText, theme, inputFieldStyle);

            // Password fields also get the primary color for their selected state and the hint
            // color for their unselected state.
            if (editText instanceof PasswordEditText) {
                PasswordEditText passwordEditText = (PasswordEditText) editText;
                passwordEditText.setColorSelected(theme.getPrimaryColor());
                passwordEditText.setColorUnselected(hintColor);
            }

            ThemeManager.getInstance().applyFont(editText, fontName);
            editText.setTextColor(textColor);
            editText.setHintTextColor(hintColor);
            // The style's size is treated as sp, so it follows the user's font-size setting.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
    }

    /**
     * Applies the header text style, then sets its size explicitly in sp.
     */
    public static void styleHeaderText(TextView textView, AppTheme theme) {
        TextStyle header = theme.getTextStyle(theme.header.getTextStyle());
        ThemeManager.getInstance().applyTextStyle(textView, theme, header);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, header.getSize());
    }

    /**
     * Toolbar adds its title as a child text view. The first AppCompatTextView child with
     * non-empty text is taken as the title. If no title has been set yet, nothing matches and null
     * is returned.
     */
    private static TextView findToolbarTitle(Toolbar toolbar) {
        int childCount = toolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof AppCompatTextView) {
                AppCompatTextView textView = (AppCompatTextView) child;
                CharSequence text = textView.getText();
                if (!TextUtils.isEmpty(text)) { //toolbar title check
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Styles the title and tints the navigation icon with the header text color. Both steps happen
     * only when a title view is found, so the title must be set before this call. The header
     * background color is applied in every case.
     */
    public static void applyToolbarTheme(Toolbar toolbar, AppTheme theme) {
        TextView textView = findToolbarTitle(toolbar);
        if (textView != null) {
            TextStyle header = theme.getTextStyle(theme.header.getTextStyle());
            ThemeManager.getInstance().applyTextStyle(textView, theme, header);
            int textColor = theme.parseColor(header);

            textView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            textView.setTextIsSelectable(false);

            // SRC_ATOP recolors the icon's opaque pixels to the title's text color.
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        toolbar.setBackgroundColor(theme.parseColor(theme.header.getBackgroundColor()));
    }

    /**
     * Walks the view tree depth-first. Leaf views whose tag equals the divider tag string get the
     * separator color, and those with the label tag get the body label text style. A ViewGroup is
     * only recursed into; its own tag is never checked. Label-tagged views are cast to TextView,
     * so they must be text views.
     */
    public static void applyBodyTheme(ViewGroup rootView, AppTheme theme) {
        Body body = theme.widgetSettings.body;
        int separatorColor = theme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha());
        TextStyle textStyle = theme.getTextStyle(body.getLabelTextStyle());

        final String dividerTag = rootView.getContext().getString(StringResources.divider_tag);
        final String labelTag = rootView.getContext().getString(StringResources.label_tag);

        ThemeManager themeManager = ThemeManager.getInstance();
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyBodyTheme((ViewGroup) child, theme);
            } else if (dividerTag.equals(child.getTag())) {
                child.setBackgroundColor(separatorColor);
            } else if (labelTag.equals(child.getTag())) {
                themeManager.applyTextStyle((TextView) child, theme, textStyle);
            }
        }
    }

    /**
     * Plain buttons are styled to look like input fields; see applyInputFieldButtonStyle.
     */
    public static void applyButtonTheme(Button button, AppTheme theme) {
        applyInputFieldButtonStyle(button, theme);
    }

    /**
     * Uses the ThemeManager's current theme. applyPromptTextTheme dereferences the theme, so a
     * theme must be active.
     */
    public static void applyCurrentTextTheme(TextView textView) {
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme currentTheme = themeManager.getCurrentTheme();
        applyPromptTextTheme(textView, currentTheme);
    }

    public static void applyPromptTextTheme(TextView textView, AppTheme theme) {
        ThemeManager themeManager = ThemeManager.getInstance();
        // When the body settings name no prompt text style, the input-pin field's help text style
        // is used instead.
        if (theme.widgetSettings.body.getPromptTextStyle() == null) {
            themeManager.applyTextStyle(textView, theme, theme.getTextStyle(theme.widgetSettings.inputPinField.getHelpTextStyle()));
        } else {
            themeManager.applyTextStyle(textView, theme, theme.getTextStyle(theme.widgetSettings.body.getPromptTextStyle()));
        }
    }

    /**
     * Applies the pin-button styling with the current theme, which must be set.
     */
    public static void applyCurrentButtonTheme(Button button) {
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme currentTheme = themeManager.getCurrentTheme();
        applyPinButtonTheme(button, currentTheme);
    }

    /**
     * Styles a pin-pad button from the input-pin settings. The stroke colors use strokeAlpha and
     * strokePressedAlpha. The text colors come from the normal and selected text styles, are
     * combined into a selected/default color list, and are handed to applyButtonStyle with dp
     * sizes.
     */
    public static void applyPinButtonTheme(Button button, AppTheme theme) {
        InputPinField pinFieldStyle = theme.widgetSettings.inputPinField;
        int strokeSelectedColor = theme.parseColor(pinFieldStyle.getStrokeColor(), pinFieldStyle.getStrokeAlpha());
        int strokeUnselectedColor = theme.parseColor(pinFieldStyle.getStrokeColor(), pinFieldStyle.getStrokePressedAlpha());

        TextStyle textStyle = theme.getTextStyle(pinFieldStyle.getTextStyle());
        TextStyle textStyleSelected = theme.getTextStyle(pinFieldStyle.getSelectedTextStyle());
        int fontSize = textStyle.getSize();

        String fontName = textStyle.getFont(theme);
        int textColor = theme.parseColor(textStyle);
        int textColorSelected = theme.parseColor(textStyleSelected);

        // A ColorStateList returns the first entry whose states are all present. The empty entry
        // matches any state, so it serves as the default and must be last.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[0]
                },
                new int[]{
                        textColorSelected,
                        textColor
                }
        );

        applyButtonStyle(button, colorStateList, strokeSelectedColor, strokeUnselectedColor,
                fontSize, pinFieldStyle.getStrokeWidth(), pinFieldStyle.getCornerRadius(), fontName, textStyle.isUppercase());
    }

    /**
     * Makes a button look like an input field with a drop-down arrow. It uses the input-field text
     * style, and the stroke uses the unselected alpha normally and the full stroke alpha when
     * selected. The fill follows the field's background color, or is transparent when that color
     * is -1.
     */
    public static void applyInputFieldButtonStyle(Button button, AppTheme theme) {
        InputField inputFieldStyle = theme.widgetSettings.inputField;
        int strokeColor = theme.parseColor(inputFieldStyle.getStrokeColor(), inputFieldStyle.getStrokeUnselectedAlpha());
        int strokeSelectedColor = theme.parseColor(inputFieldStyle.getStrokeColor(), inputFieldStyle.getStrokeAlpha());

        TextStyle textStyle = theme.getTextStyle(inputFieldStyle.getTextStyle());
        ThemeManager.getInstance().applyTextStyle(button, theme, textStyle);

        int textColor = theme.parseColor(textStyle);
        // The hint color doubles as the inactive color of pin buttons and as the arrow's tint.
        int hintColor = theme.parseColor(textStyle, inputFieldStyle.getHintAlpha());
        button.setTextColor(textColor);

        int strokeWidth = inputFieldStyle.getStrokeWidth();
        int cornerRadius = inputFieldStyle.getCornerRadius();

        int strokeWidthPx = (int) ThemeHelper.dpToPx(strokeWidth, button.getContext());
        float cornerRadiusPx = ThemeHelper.dpToPx(cornerRadius, button.getContext());
        int backgroundColor = inputFieldStyle.getBackgroundColor() == -1
                ? Color.TRANSPARENT
                : theme.parseColor(inputFieldStyle.getBackgroundColor(), inputFieldStyle.getBackgroundAlpha());

        // Indexed pin buttons draw their own outline, so they receive colors, typeface and pixel
        // sizes directly instead of having a background edited.
        if (button instanceof IndexedPinButton) {
            IndexedPinButton indexedPinButton = (IndexedPinButton) button;
            indexedPinButton.setActiveColors(textColor, hintColor);
            indexedPinButton.setTextStyle(ThemeManager.getInstance().loadTypeface(button.getContext(), textStyle.getFont(theme)),
                    strokeWidthPx, cornerRadiusPx);
        } else {
            // Other buttons must have a StateListDrawable background whose first two children are
            // GradientDrawables, selected first. Any other background makes these casts throw
            // ClassCastException.
            StateListDrawable stateListDrawable = (StateListDrawable) button.getBackground().mutate();
            DrawableContainer.DrawableContainerState drawableContainerState =
                    (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();
            GradientDrawable stateSelected = (GradientDrawable) children[0];
            GradientDrawable stateUnselected = (GradientDrawable) children[1];

            stateUnselected.setStroke(strokeWidthPx, strokeColor);
            stateSelected.setStroke(strokeWidthPx, strokeSelectedColor);

            stateUnselected.setColor(backgroundColor);
            stateSelected.setColor(backgroundColor);

            stateUnselected.setCornerRadius(cornerRadiusPx);
            stateSelected.setCornerRadius(cornerRadiusPx);
        }

        // The arrow is mutated so its tint does not carry over to other uses of the same resource.
        // It sits in the end slot, which is the right side in left-to-right layouts and the left
        // side in right-to-left ones.
        Drawable arrow = ContextCompat.getDrawable(button.getContext(), DrawableResources.ic_arrow_bottom).mutate();
        arrow.setColorFilter(hintColor, PorterDuff.Mode.SRC_IN);
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrow, null);
    }

    /**
     * Shared by pin-button styling. It converts the stroke width and radius from dp to pixels,
     * then either configures an indexed pin button directly or edits the two gradient children of
     * a state-list background. Text size, the text color list, the font and all-caps are applied
     * in both cases.
     */
    private static void applyButtonStyle(Button button,
                                         ColorStateList textColor,
                                         int strokeColor,
                                         int strokeSelectedColor,
                                         int textSize,
                                         int strokeWidth,
                                         float cornerRadius,
                                         String typeface,
                                         boolean allCaps) {
        int strokeWidthPx = (int) ThemeHelper.dpToPx(strokeWidth, button.getContext());
        float cornerRadiusPx = ThemeHelper.dpToPx(cornerRadius, button.getContext());

        if (button instanceof IndexedPinButton) {
            IndexedPinButton indexedPinButton = (IndexedPinButton) button;

            // A negative attribute in the query means that state is absent, so this asks for
            // selected and not pressed. With the list built in applyPinButtonTheme, the selected
            // entry matches and yields the selected text color. The empty query matches only the
            // default entry, so black and gray are used only for a list without a catch-all entry.
            int focusedColor = textColor.getColorForState(new int[]{android.R.attr.state_selected,
                    -android.R.attr.state_pressed}, Color.BLACK);
            int unfocusedColor = textColor.getColorForState(new int[0], Color.GRAY);
            indexedPinButton.setActiveColors(focusedColor, unfocusedColor);
            indexedPinButton.setTextStyle(ThemeManager.getInstance().loadTypeface(button.getContext(), typeface),
                    strokeWidthPx, cornerRadiusPx);
        } else {
            StateListDrawable stateListDrawable = (StateListDrawable) button.getBackground().mutate();
            DrawableContainer.DrawableContainerState drawableContainerState =
                    (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();
            GradientDrawable stateSelected = (GradientDrawable) children[0];
            GradientDrawable stateUnselected = (GradientDrawable) children[1];

            stateUnselected.setStroke(strokeWidthPx, strokeColor);
            stateSelected.setStroke(strokeWidthPx, strokeSelectedColor);

            // Unlike applyInputFieldButtonStyle, these buttons always get a transparent fill, so
            // only their outline shows.
            stateUnselected.setColor(Color.TRANSPARENT);
            stateSelected.setColor(Color.TRANSPARENT);

            stateUnselected.setCornerRadius(cornerRadiusPx);
            stateSelected.setCornerRadius(cornerRadiusPx);
        }

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        button.setTextColor(textColor);
        ThemeManager.getInstance().applyFont(button, typeface);
        button.setAllCaps(allCaps);
    }

    /**
     * Applies button details with the full appearance, including corner radius and fill.
     */
    public static void applyStyledButton(StyledOffsetButton styledButton, AppTheme theme, ButtonStyle.ButtonStyleDetails details) {
        applyStyledButtonDetails(styledButton, theme, details, true);
    }

    /**
     * Styles a StyledOffsetButton from per-button details, falling back to the theme-wide button
     * settings where a detail is -1. With applyAppearance false, only the stroke and text are set
     * and the background is made transparent.
     */
    public static void applyStyledButtonDetails(StyledOffsetButton styledButton,
                                                AppTheme theme,
                                                ButtonStyle.ButtonStyleDetails details,
                                                boolean applyAppearance) {
        ButtonStyle buttonTheme = theme.widgetSettings.button;

        TextStyle buttonText = theme.getTextStyle(details.getLabelTextStyle());

        int strokeColor = details.getStrokeColor();
        // A stroke color of -1 removes the outline by setting width 0. Otherwise the width comes
        // from the details, or from the theme default when that is -1, and is converted from dp.
        // The selected stroke uses the selectedAlpha.
        if (strokeColor != -1) {
            int strokeColorSelected = theme.parseColor(strokeColor, buttonTheme.getSelectedAlpha());
            int strokeColorUnselected = theme.parseColor(strokeColor);

            int strokeWidth = details.getStrokeWidth();
            strokeWidth = strokeWidth == -1 ? buttonTheme.getStrokeWidth() : strokeWidth;
            strokeWidth = (int) ThemeHelper.dpToPx(strokeWidth, styledButton.getContext());
            styledButton.setStroke(strokeWidth, strokeColorUnselected, strokeColorSelected);
        } else {
            styledButton.setStroke(0, 0, 0);
        }

        ThemeManager.getInstance().applyTextStyle(styledButton, theme, buttonText);

        // The selected and pressed states share the alpha-reduced text color. The empty entry
        // gives the full color and, matching every state, must stay last.
        int textColorSelected = theme.parseColor(buttonText.getColor(), buttonTheme.getSelectedAlpha());
        int textColorUnselected = theme.parseColor(buttonText.getColor());

        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_pressed},
                        new int[0],
                },
                new int[]{
                        textColorSelected,
                        textColorSelected,
                        textColorUnselected
                }
        );

        styledButton.setTextColor(colorStateList);

        if (applyAppearance) {
            Context context = styledButton.getContext();
            // Radius precedence: a details percent, then a details dp value, then the theme
            // percent, then the theme dp value. The theme is consulted only when both detail
            // values are -1. Percent values are taken of the button_height dimension, so 48 px at
            // 25 gives 12 px.
            if (details.getCornerRadiusInPercent() == -1 && details.getCornerRadius() == -1) {
                if (buttonTheme.getCornerRadiusInPercent() != -1) {
                    styledButton.setCornersRadius(context.getResources().getDimensionPixelSize(R.dimen.button_height)
                            * buttonTheme.getCornerRadiusInPercent() / 100);
                } else {
                    styledButton.setCornersRadius(ThemeHelper.dpToPx(buttonTheme.getCornerRadius(), context));
                }
            } else {
                if (details.getCornerRadiusInPercent() != -1) {
                    styledButton.setCornersRadius(context.getResources().getDimensionPixelSize(R.dimen.button_height)
                            * details.getCornerRadiusInPercent() / 100);
                } else {
                    styledButton.setCornersRadius(ThemeHelper.dpToPx(details.getCornerRadius(), context));
                }
            }

            // Any negative background color means no fill, which is a wider test than the -1 used
            // elsewhere. The selected fill's alpha is the product of the background alpha and the
            // theme's selectedAlpha.
            if (details.getBackgroundColor() >= 0) {
                styledButton.setFillColors(theme.parseColor(details.getBackgroundColor(), details.getBackgroundAlpha()),
                        theme.parseColor(details.getBackgroundColor(), details.getBackgroundAlpha() * buttonTheme.getSelectedAlpha()));
            } else {
                styledButton.setFillColors(Color.TRANSPARENT, Color.TRANSPARENT);
            }
        } else {
            styledButton.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Uses the same depth-first walk as applyBodyTheme but recolors only divider-tagged leaf
     * views, with a color the caller supplies.
     */
    public static void applyDividerColor(ViewGroup rootView, int color) {
        final String dividerTag = rootView.getContext().getString(StringResources.divider_tag);

        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyDividerColor((ViewGroup) child, color);
            } else if (dividerTag.equals(child.getTag())) {
                child.setBackgroundColor(color);
            }
        }
    }

    /**
     * Uses the current theme, which must be set. The snackbar background and message text come
     * from the project style, and the text view is found through the design library's
     * snackbar_text id.
     */
    public static void applySnackbarTheme(Snackbar snackbar) {
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getCurrentTheme();
        snackbar.getView().setBackgroundColor(theme.parseColor(theme.projectStyle.getMessageBackgroundColor()));

        TextStyle textStyle = theme.getTextStyle(theme.projectStyle.getMessageTextStyle());
        themeManager.applyTextStyle((TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text),
                theme, textStyle);
    }

    /**
     * Returns a new filled rectangle on each call, rounded by the dialog_corners_radius dimension,
     * so no state is shared between callers.
     */
    public static Drawable createRoundedBackground(Context context, int color) {
        GradientDrawable drawableBg = new GradientDrawable();
        drawableBg.setShape(GradientDrawable.RECTANGLE);
        drawableBg.setColor(color);
        drawableBg.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dialog_corners_radius));

        return drawableBg;
    }

    /**
     * The LayerDrawable must contain GradientDrawable layers with the face, back, shadow and
     * highlight ids, or the casts fail. The back layer carries the full radius and the border
     * stroke, while the other three use a slightly smaller radius and are inset inside the border.
     */
    public static void applyWidgetBackground(LayerDrawable background, Context context, AppTheme theme,
                                             WidgetBaseStyle baseStyleDetails) {
        GradientDrawable bgFace = (GradientDrawable) background.findDrawableByLayerId(IdResources.widget_bg_face);
        GradientDrawable bgBack = (GradientDrawable) background.findDrawableByLayerId(IdResources.widget_bg_back);
        GradientDrawable bgShadow = (GradientDrawable) background.findDrawableByLayerId(IdResources.widget_bg_shadow);
        GradientDrawable bgHighlight = (GradientDrawable) background.findDrawableByLayerId(IdResources.widget_bg_highlight);

        int widgetBgColor = theme.getWidgetBackgroundColor();
        int borderColor = theme.parseColor(baseStyleDetails.getBorderStrokeColor());

        // The inner layers use a radius 1 dp smaller so their curve sits inside the border. At 8
        // dp and density 2, that gives 16 px outside and 14 px inside. Radii of 1 dp or less reuse
        // the outer radius rather than dropping to zero or below.
        int radius = (int) dpToPx(baseStyleDetails.getCornerRadius(), context);
        int insideRadius = baseStyleDetails.getCornerRadius() <= 1
                ? radius : (int) dpToPx(baseStyleDetails.getCornerRadius() - 1, context);

        int shadowColor = theme.parseColor(baseStyleDetails.getShadowColor(), baseStyleDetails.getShadowAlpha());
        int highlightColor = theme.parseColor(baseStyleDetails.getHighlightColor(), baseStyleDetails.getHighlightAlpha());

        int borderWidth = (int) dpToPx(baseStyleDetails.getBorderStrokeWidth(), context);

        // The shadow depth is fixed at 2 dp and the highlight height at 1 dp, regardless of the
        // style.
        int shadowDepth = (int) dpToPx(2, context);
        int highlightHeight = (int) dpToPx(1, context);

        bgFace.setColor(widgetBgColor);
        bgBack.setColor(widgetBgColor);
        bgBack.setStroke(borderWidth, borderColor);
        bgShadow.setColor(shadowColor);
        bgHighlight.setColor(highlightColor);

        bgBack.setCornerRadius(radius);
        bgFace.setCornerRadius(insideRadius);
        bgShadow.setCornerRadius(insideRadius);
        bgHighlight.setCornerRadius(insideRadius);

        // inset the layers inside the border, offset by the highlight and shadow sizes
        background.setLayerInset(
                1, borderWidth, borderWidth + highlightHeight + 1, borderWidth, borderWidth
        );
        // setLayerInset takes layer positions, not ids. Worked example at density 2 with a 1 dp
        // border (2 px), giving a 4 px shadow and a 2 px highlight: layer 1 is inset 2, 5, 2, 2
        // (left, top, right, bottom), layer 2 is inset 2, 2, 2, 7, and layer 3 is inset 2, 4, 2,
        // 6.
        background.setLayerInset(
                2, borderWidth, borderWidth, borderWidth, borderWidth + shadowDepth + 1
        );
        // This layer is offset at the top by the highlight and at the bottom by the shadow,
        // without the extra pixel that layers 1 and 2 add.
        background.setLayerInset(
                3, borderWidth, borderWidth + highlightHeight, borderWidth, borderWidth + shadowDepth
        );

    }

}
