package com.zenbefen.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenbefen.android.themes.ThemeManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base for screens that need neither the communication service nor a toolbar (the start screen):
 * the app theme without an action bar and the theme fonts.
 */
public abstract class BaseThemedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeManager.getInstance().getNoActionBarThemeRes());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
