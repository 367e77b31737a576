package com.zenbefen.android.themes.styles.settings;

/**
 * Sharing guide and sharing link blocks of the project settings; nothing reads their values yet.
 */
public class ProjectGuideStyle {
}
