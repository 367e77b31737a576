/*
 * Keeps one shared registry of themes parsed from JSON assets, the name of the current theme, and
 * a cache of typefaces read from font assets. preloadThemes parses each given asset with Gson and
 * registers the result under the name stored in its JSON, and setCurrentTheme then accepts only
 * registered names. Lookups by name fall back to the "Zenbefen" theme, and the style resource
 * choices read the current theme's status-bar flag. applyTextStyle resolves a TextStyle against a
 * theme and applies size, font, caps, colors and line spacing to a TextView, loading fonts through
 * the typeface cache.
 */
package com.zenbefen.android.themes;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.R;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Process-wide registry of loaded themes and a cache of typefaces keyed by font name. Unknown or
 * missing theme names fall back to "Zenbefen".
 */
public final class ThemeManager {

    /**
     * Public list of the bundled theme names; a name only resolves once a theme reporting that
     * name has been registered through preloadThemes.
     */
    public static final String[] BUILT_IN_THEMES = new String[] {"Zenbefen", "ZenbefenLight", "SparkFun"};

    //otf files.
    private static final List<String> OTF_FONT_NAMES = Arrays.asList("Gauge-Heavy", "Gauge-Regular",
            "Montserrat-Light", "Phenomena-Light",
            "Gotham-Bold", "Gotham-Medium");

    /**
     * Created by the first getInstance call and kept for the life of the process, so all callers
     * share the same themes, current theme and font cache.
     */
    private static ThemeManager instance;
    /**
     * Keyed by the name each parsed theme reports, not by asset path, so a later file with the
     * same name replaces the earlier entry.
     */
    private Map<String, AppTheme> themesByName;
    /**
     * Maps a font name to the Typeface loaded for it; the same instance is reused across contexts
     * and views.
     */
    private Map<String, Typeface> typefaceCache;

    /**
     * Null until setCurrentTheme receives a registered name; getTheme treats null as "Zenbefen".
     */
    private String currentThemeName;
    /**
     * Maps an int project id to a theme name, consulted only for preview projects in
     * getThemeForProject.
     */
    private SparseArray<String> projectThemeIds;

    private ThemeManager() {
        this.themesByName = new HashMap<>();
        this.typefaceCache = new HashMap<>();
        this.projectThemeIds = new SparseArray<>();
    }

    /**
     * Every call after the first returns the same instance.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * A null theme or a theme whose status bar is light selects the base style; only a theme
     * reporting a dark status bar selects the _Light variant. The bottom-sheet and dialog methods
     * below follow the same rule.
     */
    public int getNoActionBarThemeRes() {
        AppTheme theme = getCurrentTheme();
        if (theme == null || theme.isStatusBarLight())  {
            return R.style.Zenbefen_Theme_NoActionBar;
        } else {
            return R.style.Zenbefen_Theme_NoActionBar_Light;
        }
    }

    public int getBottomSheetDialogThemeRes() {
        AppTheme theme = getCurrentTheme();
        if (theme == null || theme.isStatusBarLight())  {
            return R.style.Zenbefen_Theme_BottomSheetDialog;
        } else {
            return R.style.Zenbefen_Theme_BottomSheetDialog_Light;
        }
    }

    public int getDialogThemeRes() {
        AppTheme theme = getCurrentTheme();
        if (theme == null || theme.isStatusBarLight()) {
            return R.style.Zenbefen_Theme_Dialog;
        } else {
            return R.style.Zenbefen_Theme_Dialog_Light;
        }
    }

    /**
     * Until a registered name is passed to setCurrentTheme, currentThemeName is null and this
     * returns the "Zenbefen" theme, or null if that is not loaded.
     */
    public AppTheme getCurrentTheme() {
        return getTheme(currentThemeName);
    }

    /**
     * Names that are not registered are ignored and the previous current theme stays, so themes
     * must be preloaded before they can be selected.
     */
    public void setCurrentTheme(String name) {
        if (themesByName.containsKey(name)) {
            this.currentThemeName = name;
        }
    }

    /**
     * A preview project may carry an override in projectThemeIds, keyed by project id. Otherwise
     * the project's own theme name is used, with the usual "Zenbefen" fallback.
     */
    public AppTheme getThemeForProject(Project project) {
        if (project == null) {
            return getTheme("Zenbefen");
        }

        if (project.isPreview()) {
            // get returns null when no override is stored for this id, which falls through to the
            // project's own theme.
            String theme = projectThemeIds.get(project.getId());
            if (theme != null) {
                return getTheme(theme);
            }
        }

        return getTheme(project.getTheme());
    }

    /**
     * Returns null only when neither the requested theme nor "Zenbefen" is registered.
     */
    public AppTheme getTheme(String themeName) {
        // A null name skips the lookup and goes straight to the default; an unknown name reaches
        // the same default just below.
        if (themeName == null) {
            return themesByName.get("Zenbefen");
        }
        AppTheme appTheme = themesByName.get(themeName);
        return appTheme == null ?
                themesByName.get("Zenbefen") : appTheme;
    }

    /**
     * The change methods look the name up directly with no "Zenbefen" fallback, so an unknown name
     * leaves every theme untouched. Changes are made in place on the shared AppTheme, so every
     * holder of it sees them.
     */
    public void changeThemePalette(String themeName, String primaryColor) {
        AppTheme theme = themesByName.get(themeName);
        if (theme == null) {
            return;
        }
        theme.changePaletteToPrimary(primaryColor);
    }

    public void changeThemePrimaryColor(String themeName, int primaryColor) {
        AppTheme theme = themesByName.get(themeName);
        if (theme == null) {
            return;
        }
        theme.changePrimaryColor(primaryColor);
    }

    public void changeProjectActiveBackgroundColor(String themeName, int projectActiveBackgroundColor) {
        AppTheme theme = themesByName.get(themeName);
        if (theme == null) {
            return;
        }
        theme.setProjectActiveBackgroundColor(projectActiveBackgroundColor);
    }

    public void changeWidgetBackgroundColor(String themeName, int widgetBackgroundColor) {
        AppTheme theme = themesByName.get(themeName);
        if (theme == null) {
            return;
        }
        theme.setWidgetBackgroundColor(widgetBackgroundColor);
    }

    /**
     * Returns null when no theme named "Zenbefen" has been registered.
     */
    public AppTheme getDefaultTheme() {
        return themesByName.get("Zenbefen");
    }

    private void registerTheme(AppTheme theme) {
        themesByName.put(theme.getName(), theme);
    }

    //--------------------------------------------
    // styling
    //--------------------------------------------

    public void applyTextStyle(TextView textView, TextStyle textStyle) {
        // The shorter overloads default to the current theme, size support on and tablet scaling
        // off.
        applyTextStyle(textView, getCurrentTheme(), textStyle);
    }

    public void applyTextStyle(TextView textView, AppTheme theme, TextStyle textStyle) {
        applyTextStyle(textView, theme, textStyle, true);
    }

    public void applyTextStyle(TextView textView, AppTheme theme, TextStyle textStyle, boolean sizeSupport) {
        applyTextStyle(textView, theme, textStyle, sizeSupport, false);
    }

    /**
     * Only textView and textStyle are checked for null; theme is used directly for the font, text
     * color and link color, so it must be non-null.
     */
    public void applyTextStyle(TextView textView, AppTheme theme, TextStyle textStyle, boolean sizeSupport, boolean tabletSupport) {
        if (textStyle == null || textView == null) {
            return;
        }

        int size = textStyle.getSize();
        // On tablets the size grows by 4/3 in integer math, e.g. 18 sp becomes 24 sp and 14 sp
        // becomes 18 sp.
        if (tabletSupport && SystemHelper.isTablet(textView.getContext())) {
            size = TextStyle.getTabletScaledSize(textStyle);
        }

        // A FontSizeDependentTextView keeps its own text size; font, caps, colors and line spacing
        // are still applied below.
        if (!(textView instanceof FontSizeDependentTextView)) {
            if (sizeSupport && textView instanceof AppCompatTextView) {
                AppCompatTextView compatTextView = (AppCompatTextView) textView;
                // A view already set to uniform auto-size gets a range around the style size
                // instead of a fixed size: for 16 sp the range is 10 to 32 sp in 1 sp steps, since
                // the minimum never drops below 10; for 30 sp it is 15 to 60 sp.
                if (TextViewCompat.getAutoSizeTextType(compatTextView) == TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(compatTextView,
                            Math.max(10, size / 2), //Min size
                            size * 2,  //Max size
                            1,
                            TypedValue.COMPLEX_UNIT_SP);
                } else {
                    compatTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                }
            } else {
                // Views that are not AppCompatTextView, and any view when sizeSupport is false,
                // get a fixed size in sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }

        applyFont(textView, textStyle.getFont(theme));

        // setAllCaps only changes how text is shown, so the current text is also uppercased in
        // place; text set later relies on the all-caps transformation alone, and turning caps off
        // does not restore the original case.
        textView.setAllCaps(textStyle.isUppercase());
        if (textStyle.isUppercase()) {
            textView.setText(textView.getText().toString().toUpperCase());
        }

        // Color and alpha from the style are resolved through the theme, while the link color
        // comes from the theme's project style rather than the text style.
        textView.setTextColor(theme.parseColor(textStyle.getColor(), textStyle.getAlpha()));
        textView.setLinkTextColor(theme.parseColor(theme.projectStyle.getLinkColor()));

        // The line height is scaled for tablets the same way as the size, so their ratio stays
        // close.
        int lineHeight = textStyle.getLineHeight();
        if (tabletSupport && SystemHelper.isTablet(textView.getContext())) {
            lineHeight = TextStyle.getTabletScaledSize(lineHeight);
        }
        // Spacing changes only when the line height exceeds the text size, as a multiplier: line
        // height 24 with size 16 gives 1.5; a zero or smaller line height leaves the view's
        // spacing as it was.
        if (lineHeight > size) {
            textView.setLineSpacing(0, 1f * lineHeight / size);
        }
    }

    /**
     * The font string is the name the theme resolved from the style's font key. When no typeface
     * comes back, the view keeps its font and paint flags; otherwise subpixel positioning is added
     * to the existing flags.
     */
    public void applyFont(TextView textView, String font) {
        Typeface typeface = loadTypeface(textView.getContext(), font);
        if (typeface != null) {
            textView.setTypeface(typeface);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * The first request for a name loads it from assets and stores whatever comes back under that
     * name, so each font name reads assets at most once.
     */
    public Typeface loadTypeface(Context context, String font) {
        if (typefaceCache.containsKey(font)) {
            return typefaceCache.get(font);
        }
        // Names in OTF_FONT_NAMES or starting with "Gotham" use .otf, all others .ttf:
        // "Gauge-Heavy" maps to fonts/Gauge-Heavy.otf and "PFDinDisplayPro-Light" to
        // fonts/PFDinDisplayPro-Light.ttf. The font must be non-null at this point, since its
        // prefix is tested.
        String postfix = OTF_FONT_NAMES.contains(font) || font.startsWith("Gotham") ?
                "otf" : "ttf";
        Typeface typeface = TypefaceUtils.load(context.getAssets(),
                String.format("fonts/%s.%s", font, postfix));
        typefaceCache.put(font, typeface);
        return typeface;
    }

    /**
     * These fixed font names go through the same cache as any other font.
     */
    public Typeface getPrimaryTypeface(Context context) {
        return loadTypeface(context, "PFDinDisplayPro-Light");
    }

    public Typeface getLedTypeface(Context context) {
        return loadTypeface(context, "EnhancedLEDBoard-7");
    }

    //--------------------------------------------
    // loading
    //--------------------------------------------

    public void preloadThemes(Context context, String[] themes) {
        // An empty list returns before any assets or Gson are created.
        if (themes.length == 0) {
            return;
        }

        AssetManager assets = context.getAssets();
        Gson gson = createGson();

        LinkedList<String> errorThemeNames = new LinkedList<>();
        for (String theme : themes) {
            // loadThemeFile reports true only for an IncompatibleClassChangeError during parsing;
            // a fresh Gson then replaces the one that failed for the remaining files, and the name
            // is queued for a second attempt.
            boolean isError = loadThemeFile(assets, gson, theme);
            if (isError) {
                gson = createGson();
                errorThemeNames.add(theme);
            }
        }

        //one more try
        if (!errorThemeNames.isEmpty()) {
            // The retry uses the latest Gson and ignores the result, so a theme failing twice
            // stays unregistered; themes that could not be read or parsed as JSON are not retried.
            for (String theme : errorThemeNames) {
                loadThemeFile(assets, gson, theme);
            }
        }
    }

    /**
     * Returns whether the caller should rebuild Gson and retry. False covers success, an
     * unreadable asset and malformed JSON alike, and the last two only log and register nothing.
     */
    private boolean loadThemeFile(AssetManager assets, Gson gson, String theme) {
        String json = null;
        InputStream iSteam = null;
        try {
            iSteam = assets.open(theme);
            // The buffer is sized by available() and filled by one read, then decoded as UTF-8;
            // the stream is closed in finally whatever happens.
            int size = iSteam.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            iSteam.read(buffer);
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            AppLogger.logError("ThemesManager", "loadTheme", e);
        } finally {
            if (iSteam != null) {
                try {
                    iSteam.close();
                } catch (IOException ignore) {
                }
            }
        }

        if (json == null) {
            return false;
        }
        AppTheme loadedTheme;
        try {
            // fromJson can return null, and then registration is skipped below.
            loadedTheme = gson.fromJson(json, AppTheme.class);
        } catch (JsonParseException e) {
            AppLogger.logError("Themes", "Theme JSON parsing for " + theme, e);
            loadedTheme = null;
        } catch (IncompatibleClassChangeError e) {
            AppLogger.logError("Themes", "Rare fail for " + theme, e);
            return true;
        }
        if (loadedTheme != null) {
            registerTheme(loadedTheme);
        }
        return false;
    }

    private static Gson createGson() {
        // IDENTITY naming maps JSON keys to Java field names unchanged, so only fields with
        // @SerializedName use other keys.
        return new GsonBuilder()
                .setFieldNamingStrategy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    /**
     * Returns the map's live key set, not a copy, so it reflects later registrations.
     */
    public Collection<String> getThemeNames() {
        return themesByName.keySet();
    }

}
