/*
 * A horizontal icon-and-title row that inflates its layout, applies XML attributes and recolors
 * itself from an AppTheme. Constructors inflate first through initViews, which calls the
 * overridable getLayoutResId and onInflated, so subclasses choose a layout and find their views
 * before their own constructors run. applyTheme turns blockType into a default color and passes it
 * to applyColors, which subclasses extend for their views.
 */
package com.zenbefen.android.widget.block;

import com.zenbefen.android.R;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;

public class TitleBlock extends LinearLayout {

    /**
     * Color for the title and, without an override, for the icon; it keeps this initial value
     * until the first applyTheme call.
     */
    protected int defaultColor = -1;
    /**
     * Zero means no icon override; any other value is used instead of defaultColor whenever the
     * icon is filtered.
     */
    protected int iconColor = 0;

    protected ImageView icon;
    protected TextView title;

    /**
     * Assigned after initViews returns, so onInflated always sees 0. applyTheme maps 1 to the
     * primary color, 2 to the theme's red tag color and anything else to the name text style's
     * color.
     */
    protected final int blockType;

    private String themeName;

    public TitleBlock(Context context) {
        super(context);
        initViews(context);
        blockType = 0;
    }

    public TitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitleBlock, 0, 0);
            this.blockType = a.getInteger(R.styleable.TitleBlock_blockType, 0);
            a.recycle();

            applyAttributes(context, attrs);
        } else {
            blockType = 0;
        }
    }

    public TitleBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitleBlock, 0, 0);
            this.blockType = a.getInteger(R.styleable.TitleBlock_blockType, 0);
            a.recycle();

            applyAttributes(context, attrs);
        } else {
            blockType = 0;
        }
    }

    private void initViews(final Context context) {
        this.setOrientation(HORIZONTAL);
        // Inflating with this block as root attaches the layout's children directly to it, so
        // findViewById here and in onInflated searches them.
        View.inflate(context, getLayoutResId(), this);

        Resources resources = getResources();

        setMinimumHeight(resources.getDimensionPixelOffset(R.dimen.block_height));

        int padding = resources.getDimensionPixelSize(R.dimen.block_padding);
        setPaddingRelative(padding, 0, padding, 0);

        icon = (ImageView) findViewById(AppResources.IdResources.icon);
        title = (TextView) findViewById(AppResources.IdResources.title);

        // Runs inside the superclass constructor: subclass fields with initializers are reset
        // after this returns, so views found here must go into fields without one.
        onInflated();
    }

    protected void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitleBlock, 0, 0);
        int iconRes;
        try {
            this.title.setText(a.getString(R.styleable.TitleBlock_blockTitle));
            iconRes = a.getResourceId(R.styleable.TitleBlock_blockIcon, 0);
        } finally {
            a.recycle();
        }
        // Zero means the attribute is absent, so the layout's own icon is kept.
        if (iconRes != 0) {
            this.icon.setImageResource(iconRes);
        }
    }

    protected void onInflated() {
    }

    protected int getLayoutResId() {
        return AppResources.LayoutResources.block_title;
    }

    public int getType() {
        return blockType;
    }

    public final void applyTheme(AppTheme theme) {
        // Themes are compared by name only, so a different theme object with the name already
        // applied changes nothing.
        if (TextUtils.equals(themeName, theme.getName())) {
            return;
        }
        themeName = theme.getName();

        if (blockType == 1) {
            defaultColor = theme.getPrimaryColor();
        } else if (blockType == 2) {
            defaultColor = theme.getColorByTag("red");
        } else {
            TextStyle primaryTextStyle = theme.getTextStyle(theme.devices.getNameTextStyle());
            defaultColor = theme.parseColor(primaryTextStyle.getColor(), primaryTextStyle.getAlpha());
        }

        applyColors(theme, defaultColor);
    }

    protected void applyColors(AppTheme theme, int defaultColor) {
        ThemeManager themeManager = ThemeManager.getInstance();
        TextStyle style = theme.getTextStyle(theme.devices.getNameTextStyle());
        themeManager.applyTextStyle(title, theme, style);

        title.setTextColor(defaultColor);

        if (iconColor == 0) {
            this.icon.setColorFilter(defaultColor);
        } else {
            this.icon.setColorFilter(iconColor);
        }
    }

    public void setIcon(String iconName) {
        // Each setIcon variant filters the new image with the same override-or-default choice as
        // applyColors, so it matches the current theme.
        this.icon.setImageResource(DeviceIcons.getIconRes(iconName, icon.getContext()));
        if (iconColor == 0) {
            this.icon.setColorFilter(defaultColor);
        } else {
            this.icon.setColorFilter(iconColor);
        }
    }

    public void setIcon(Drawable iconDrawable) {
        this.icon.setImageDrawable(iconDrawable);
        if (iconColor == 0) {
            this.icon.setColorFilter(defaultColor);
        } else {
            this.icon.setColorFilter(iconColor);
        }
    }

    public void setIcon(int iconResId) {
        this.icon.setImageResource(iconResId);
        if (iconColor == 0) {
            this.icon.setColorFilter(defaultColor);
        } else {
            this.icon.setColorFilter(iconColor);
        }
    }

    public void setIconColor(int color) {
        // Stored so later applyColors and setIcon calls keep it; passing 0 applies 0 now but turns
        // the override off for those later calls.
        iconColor = color;
        this.icon.setColorFilter(iconColor);
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitle(int titleResId) {
        this.title.setText(titleResId);
    }

}
