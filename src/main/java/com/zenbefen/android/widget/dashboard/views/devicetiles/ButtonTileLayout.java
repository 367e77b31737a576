/*
 * Shows a dashboard tile that acts as an on/off button, with an optional name, an icon and a state
 * text. Their colors, text and icon come from on and off states copied from a template. bindTile
 * shows live data and picks the state from the pin value, while bindTemplate shows a disabled
 * preview. Both end in applySelection, which sets the selected flag, paints the chosen state
 * through applyState and can notify the listener; taps reach it through the gesture detector built
 * in init. setLockedColors freezes the look and refuses touches until unlock. The child views are
 * found in onFinishInflate, so binding must follow inflation.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.google.android.flexbox.FlexboxLayout;

public class ButtonTileLayout extends TileLayout {

    /**
     * Told only of selection changes made by taps; the bind methods apply their state without
     * notifying.
     */
    public interface TileSelectionListener {
        void onSelectedChanged(ButtonTileLayout buttonTileLayout, boolean selection);
    }

    private FlexboxLayout contentLayout;

    private TextView deviceNameView;
    private ImageView iconView;
    private TextView valueView;

    private GestureDetectorCompat gestureDetector;
    private TileSelectionListener selectedListener;
    private boolean pushMode;
    private View.OnLongClickListener longClickListener;

    /**
     * Tile-owned state objects; the bind methods copy into these same instances, so applyState can
     * tell on from off by reference.
     */
    private ButtonTileTemplate.State onState = new ButtonTileTemplate.State();
    private ButtonTileTemplate.State offState = new ButtonTileTemplate.State();

    /**
     * While true, applyState does nothing and touches are refused, which keeps the colors from
     * setLockedColors.
     */
    private boolean colorLocked = false;
    /**
     * Last display mode applied; the start value of -1 makes the first bind apply the visibility
     * for its mode.
     */
    private int displayMode = -1;

    /**
     * Icon name from bindTile that replaces the icon names of both states; null uses each state's
     * own icon.
     */
    private String iconNameOverride = null;

    public ButtonTileLayout(Context context) {
        super(context);
    }

    public ButtonTileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonTileLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The icon and value views are looked up inside the content layout.
        deviceNameView = (TextView) findViewById(AppResources.IdResources.device_name);
        contentLayout = (FlexboxLayout) findViewById(AppResources.IdResources.layout_content);
        iconView = (ImageView) contentLayout.findViewById(AppResources.IdResources.icon);
        valueView = (TextView) contentLayout.findViewById(AppResources.IdResources.value);
    }

    @Override
    protected void init() {
        // Builds the detector that onTouchEvent uses, so this must run before any touch arrives.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting every down keeps the rest of the gesture coming to this view.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Push mode flashes on for 50 ms, notifying true and then false; toggle mode flips
                // the selection and notifies once.
                if (pushMode) {
                    applySelection(true, true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applySelection(false, true);
                        }
                    }, 50);
                } else {
                    applySelection(!isSelected(), true);
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Long clicks are routed here because onTouchEvent does not pass enabled touches
                // to the View handler that would fire them.
                if (longClickListener != null) {
                    longClickListener.onLongClick(ButtonTileLayout.this);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        gestureDetector.setIsLongpressEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled tile, such as a bindTemplate preview, gets the default View handling instead
        // of the detector.
        if (!isEnabled())
            return super.onTouchEvent(event);

        // A locked tile ignores touches entirely.
        if (colorLocked) {
            return false;
        }

        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        return false;
    }

    public void setAppTheme(AppTheme appTheme) {
        ThemeManager themeManager = ThemeManager.getInstance();
        DeviceTilesStyle deviceTilesStyle = appTheme.widget.deviceTiles;

        themeManager
                .applyTextStyle(
                        deviceNameView, appTheme,
                        appTheme.getTextStyle(deviceTilesStyle.getTemplateTitleTextStyle())
                );

        themeManager
                .applyTextStyle(
                        valueView, appTheme,
                        appTheme.getTextStyle(deviceTilesStyle.getTileButtonState())
                );
    }

    /**
     * Updates selection and look together; notify is false when the change comes from binding
     * data.
     */
    private void applySelection(boolean selected, boolean notify) {
        setSelected(selected);
        invalidate();

        ButtonTileTemplate.State state = selected ? onState : offState;
        applyState(state);

        if (notify && selectedListener != null) {
            selectedListener.onSelectedChanged(this, selected);
        }
    }

    private void applyState(ButtonTileTemplate.State state) {
        // Keeps the locked colors in place; unlock runs this again with the current selection.
        if (colorLocked) {
            return;
        }
        setBackgroundColor(state.getTileColor());
        deviceNameView.setTextColor(state.getTextColor());
        valueView.setTextColor(state.getTextColor());

        String text = state.getText();
        // Falls back to the on or off string resource when the state has no text.
        if (TextUtils.isEmpty(text)) {
            valueView.setText(state == onState ? AppResources.StringResources.on : AppResources.StringResources.off);
        } else {
            valueView.setText(text);
        }

        int imageRes;
        // The override wins over the state's icon, and pair icons have separate on and off images,
        // chosen by which state object is shown.
        if (iconNameOverride != null) {
            if (DeviceIcons.isPairIcon(iconNameOverride)) {
                if (state == onState) {
                    imageRes = DeviceIcons.getPairOnIconRes(iconNameOverride, iconView.getContext());
                } else {
                    imageRes = DeviceIcons.getPairOffIconRes(iconNameOverride, iconView.getContext());
                }
            } else {
                imageRes = DeviceIcons.getIconRes(iconNameOverride, iconView.getContext());
            }
        } else {
            final String iconName = state.getIconName();
            if (iconName != null && DeviceIcons.isPairIcon(iconName)) {
                if (state == onState) {
                    imageRes = DeviceIcons.getPairOnIconRes(iconName, iconView.getContext());
                } else {
                    imageRes = DeviceIcons.getPairOffIconRes(iconName, iconView.getContext());
                }
            } else {
                // A null state icon name goes straight to getIconRes.
                imageRes = DeviceIcons.getIconRes(iconName, iconView.getContext());
            }
        }
        iconView.setImageResource(imageRes);
        // SRC_IN tints the icon's opaque pixels with the state's icon color.
        iconView.setColorFilter(state.getIconColor(), PorterDuff.Mode.SRC_IN);
    }

    public void bindTile(Tile tile, ButtonTileTemplate tileTemplate, com.zenbefen.android.model.enums.TextAlignment textAlignment,
                         String cachedName, String iconName, int mode, int nameLines) {
        setEnabled(true);

        // Copied into the existing state objects, so the reference checks in applyState keep
        // working.
        onState.copy(tileTemplate.getStateOn());
        offState.copy(tileTemplate.getStateOff());

        this.iconNameOverride = iconName;

        contentLayout.setJustifyContent(textAlignment.getFlexJustifyContent());
        deviceNameView.setGravity(textAlignment.getGravity());
        if (deviceNameView.getMaxLines() != nameLines) {
            deviceNameView.setMaxLines(nameLines);
        }

        setPushMode(tileTemplate.isPushMode());

        // bindTemplate may have hidden the content for mode 0; a live tile always shows it.
        if (contentLayout.getVisibility() != View.VISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
        }

        // Mode 0 hides the name here, but the check after setText decides the final name
        // visibility in every case.
        if (this.displayMode != mode) {
            this.displayMode = mode;
            if (mode == 0) {
                deviceNameView.setVisibility(View.GONE);
            } else {
                deviceNameView.setVisibility(View.VISIBLE);
            }
        }

        // Label visibility follows the template, and it is changed only when it differs.
        if (tileTemplate.isLabelsVisibility()) {
            if (valueView.getVisibility() != View.VISIBLE) {
                valueView.setVisibility(View.VISIBLE);
            }
        } else {
            if (valueView.getVisibility() == View.VISIBLE) {
                valueView.setVisibility(View.GONE);
            }
        }

        deviceNameView.setText(cachedName);

        // The name shows only when the template enables it and mode is not 0.
        if (tileTemplate.isShowDeviceName() && mode != 0) {
            if (deviceNameView.getVisibility() != View.VISIBLE) {
                deviceNameView.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceNameView.getVisibility() == View.VISIBLE) {
                deviceNameView.setVisibility(View.GONE);
            }
        }

        SplitPin splitPin = tile.getSplitPin();
        String value = splitPin.getValue();

        float floatValue;
        boolean isSelected;

        // An empty value means off; otherwise the value is parsed, with the pin's min passed to
        // the parser, and the tile is on only when the result equals max exactly. With min 0 and
        // max 1, "1" is on while "0" and "0.5" are off.
        if (TextUtils.isEmpty(value)) {
            isSelected = false;
        } else {
            float min = splitPin.getMin();
            floatValue = NumberParser.parseFloat(value, min);
            float max = splitPin.getMax();

            isSelected = Float.compare(floatValue, max) == 0;
        }

        // Not notified, so binding incoming data does not echo back as a user change.
        applySelection(isSelected, false);
    }

    public void bindTemplate(ButtonTileTemplate tileTemplate, com.zenbefen.android.model.enums.TextAlignment textAlignment, int mode, int nameLines) {
        // Disabled, so onTouchEvent hands touches to the default View handler and the preview does
        // not toggle.
        setEnabled(false);

        onState.copy(tileTemplate.getStateOn());
        offState.copy(tileTemplate.getStateOff());

        // Template previews always use the states' own icons.
        this.iconNameOverride = null;

        contentLayout.setJustifyContent(textAlignment.getFlexJustifyContent());
        deviceNameView.setGravity(textAlignment.getGravity());
        if (deviceNameView.getMaxLines() != nameLines) {
            deviceNameView.setMaxLines(nameLines);
        }

        setPushMode(tileTemplate.isPushMode());

        // A null or empty template name shows the hint string.
        if (TextUtils.isEmpty(tileTemplate.getName())) {
            deviceNameView.setText(AppResources.StringResources.hint_template);
        } else {
            deviceNameView.setText(tileTemplate.getName());
        }

        if (this.displayMode != mode) {
            this.displayMode = mode;
            if (mode == 0) {
                contentLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
            }
        } else if (mode == 0 && contentLayout.getVisibility() != View.GONE) {
            // bindTile may have shown the content under the same cached mode.
            contentLayout.setVisibility(View.GONE);
        }

        if (tileTemplate.isLabelsVisibility()) {
            if (valueView.getVisibility() != View.VISIBLE) {
                valueView.setVisibility(View.VISIBLE);
            }
        } else {
            if (valueView.getVisibility() == View.VISIBLE) {
                valueView.setVisibility(View.GONE);
            }
        }

        // A preview always shows the off state.
        applySelection(false, false);
    }

    public void setLockedColors(int color, int textColor) {
        // Only the first call while unlocked takes effect; later calls are ignored until unlock.
        if (!colorLocked) {
            setBackgroundColor(color);
            deviceNameView.setTextColor(textColor);
            valueView.setTextColor(textColor);
            iconView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            colorLocked = true;
        }
    }

    public void unlock() {
        if (colorLocked) {
            colorLocked = false;
            // Restores the state colors for the current selection without notifying.
            applySelection(isSelected(), false);
        }
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    public TileSelectionListener getOnSelectedChangedListener() {
        return selectedListener;
    }

    public void setOnSelectedChangedListener(TileSelectionListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
        this.longClickListener = l;
    }
}
