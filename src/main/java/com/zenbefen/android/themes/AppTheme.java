package com.zenbefen.android.themes;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.themes.palette.ThemePalette;
import com.zenbefen.android.themes.styles.CommissioningStyle;
import com.zenbefen.android.themes.styles.DevicesStyle;
import com.zenbefen.android.themes.styles.EnergyTutorial;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.HeaderStyle;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.themes.styles.ProjectSettings;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.Purchases;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.themes.styles.settings.Body;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One theme as read by ThemeManager from a JSON asset. Colors in the JSON are RGB ints (0xRRGGBB
 * written in decimal); parseColor makes them opaque ARGB. Text styles are named and looked up by
 * getTextStyle, fonts are looked up by their key ("primary", "secondary", "terminal").
 */
public class AppTheme {

    private String name;
    private boolean light;
    /**
     * True for dark themes: the status bar shows light content on a dark bar.
     */
    private boolean statusBarLight;

    private int primaryColor;
    private int lightColor;
    private int darkColor;
    private int warningColor;
    private int criticalColor;

    private int smallTextSize;
    private int mediumTextSize;
    private int largeTextSize;

    /** Font key to font file name under assets/fonts (without extension). */
    private Map<String, String> fonts;
    /** Color tag (e.g. "red") to color. */
    private Map<String, Integer> colors;
    /** Widget type name to the tag of its default color; types not listed get the primary color. */
    private Map<String, String> defaultColors;
    @SerializedName("TextStyles")
    private Map<String, TextStyle> textStyles;

    @SerializedName("Header")
    public HeaderStyle header;
    @SerializedName("Project")
    public ProjectStyle projectStyle;
    @SerializedName("ProjectSettings")
    public ProjectSettings projectSettings;
    @SerializedName("Widget")
    public WidgetBaseStyle widget;
    @SerializedName("WidgetBox")
    public Body widgetBox;
    @SerializedName("WidgetSettings")
    public WidgetSettings widgetSettings;
    @SerializedName("Provisioning")
    public ProvisioningStyle provisioning;
    @SerializedName("Commissioning")
    public CommissioningStyle comissioning;
    @SerializedName("Devices")
    public DevicesStyle devices;
    @SerializedName("Login")
    public LoginStyle login;
    @SerializedName("Purchases")
    public Purchases purchases;
    @SerializedName("EnergyTutorial")
    public EnergyTutorial energyTutorial;
    @SerializedName("Export")
    public ExportStyle export;

    private transient String changedColorTag;
    private transient int changedColor;
    private transient Integer projectActiveBackgroundColor;
    private transient Integer widgetBackgroundColor;
    private transient ThemePalette palette;

    public String getName() {
        return name;
    }

    public boolean isLight() {
        return light;
    }

    public boolean isStatusBarLight() {
        return statusBarLight;
    }

    public int getPrimaryColor() {
        return parseColor(primaryColor);
    }

    public int getLightColor() {
        return parseColor(lightColor);
    }

    public int getDarkColor() {
        return parseColor(darkColor);
    }

    public int getWarningColor() {
        return parseColor(warningColor);
    }

    public int getCriticalColor() {
        return parseColor(criticalColor);
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public int getMediumTextSize() {
        return mediumTextSize;
    }

    public int getLargeTextSize() {
        return largeTextSize;
    }

    /**
     * An RGB color without alpha becomes opaque; a color that already has alpha is kept.
     */
    public int parseColor(int color) {
        return (color >>> 24) == 0 ? color | 0xFF000000 : color;
    }

    /**
     * The color's alpha is replaced by alpha (0..1).
     */
    public int parseColor(int color, float alpha) {
        return (Math.round(alpha * 255) << 24) | (color & 0x00FFFFFF);
    }

    public int parseColor(TextStyle textStyle) {
        return parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    /**
     * The text style's color with the given alpha instead of its own.
     */
    public int parseColor(TextStyle textStyle, float alpha) {
        return parseColor(textStyle.getColor(), alpha);
    }

    /**
     * Unknown names give the theme's "regular" style (or a plain one), never null.
     */
    public TextStyle getTextStyle(String styleName) {
        TextStyle style = textStyles == null ? null : textStyles.get(styleName);
        if (style == null && textStyles != null) {
            style = textStyles.get("regular");
        }
        return style == null ? new TextStyle() : style;
    }

    /**
     * A key missing from the fonts map is taken as a font name itself.
     */
    public String getFont(String fontKey) {
        String font = fonts == null ? null : fonts.get(fontKey);
        return font == null ? fontKey : font;
    }

    /**
     * -1 when the tag has no color in this theme.
     */
    public int getColorByTag(String tag) {
        if (tag != null && tag.equals(changedColorTag)) {
            return getPrimaryColor();
        }
        Integer color = colors == null ? null : colors.get(tag);
        return color == null ? -1 : parseColor(color);
    }

    /**
     * Whether the tag has a color in this theme, which tells white (also -1) from a missing tag.
     */
    public boolean hasColorTag(String tag) {
        return colors != null && colors.get(tag) != null;
    }

    /**
     * null when the color is none of this theme's tagged colors.
     */
    public String getTagByColor(int color) {
        if (changedColorTag != null && color == getPrimaryColor()) {
            return changedColorTag;
        }
        if (colors != null) {
            for (Map.Entry<String, Integer> entry : colors.entrySet()) {
                if (parseColor(entry.getValue()) == color) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    public int getDefaultColor(WidgetType widgetType) {
        String tag = defaultColors == null || widgetType == null ? null : defaultColors.get(widgetType.name());
        if (tag != null) {
            int color = getColorByTag(tag);
            if (color != -1 || hasColorTag(tag)) {
                return color;
            }
        }
        return getPrimaryColor();
    }

    /**
     * Built on first use from widgetSettings.body.
     */
    public ThemePalette getPalette() {
        if (palette == null) {
            palette = new ThemePalette(this);
        }
        return palette;
    }

    public String getChangedColorTag() {
        return changedColorTag;
    }

    public int getChangedColor() {
        return changedColor;
    }

    /**
     * The tagged color (by tag) is taken over by the primary color: widgets that still carry the
     * tag's old color are given the primary color instead.
     */
    public void changePaletteToPrimary(String colorTag) {
        int color = getColorByTag(colorTag);
        if (color == -1 && !hasColorTag(colorTag)) {
            return;
        }
        this.changedColor = color;
        this.changedColorTag = colorTag;
    }

    public void changePrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getProjectActiveBackgroundColor() {
        if (projectActiveBackgroundColor != null) {
            return projectActiveBackgroundColor;
        }
        return parseColor(projectStyle.getActiveBackgroundColor());
    }

    public void setProjectActiveBackgroundColor(int projectActiveBackgroundColor) {
        this.projectActiveBackgroundColor = projectActiveBackgroundColor;
    }

    public int getWidgetBackgroundColor() {
        if (widgetBackgroundColor != null) {
            return widgetBackgroundColor;
        }
        return parseColor(widget.getBackgroundColor(), widget.getBackgroundAlpha());
    }

    public void setWidgetBackgroundColor(int widgetBackgroundColor) {
        this.widgetBackgroundColor = widgetBackgroundColor;
    }
}
