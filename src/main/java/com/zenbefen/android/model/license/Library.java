package com.zenbefen.android.model.license;

public class Library {

    /**
     * licenseTitle and licenseText hold ids from AppResources.StringRes, not text, so they must be
     * resolved before display.
     */
    private final int licenseText;
    private final int licenseTitle;
    private final String title;
    private final String copyright;

    public Library(String title, String copyright, int licenseTitle, int licenseText) {
        this.title = title;
        this.copyright = copyright;
        this.licenseTitle = licenseTitle;
        this.licenseText = licenseText;
    }

    public String getTitle() {
        return title;
    }

    public String getCopyright() {
        return copyright;
    }

    public int getLicenseTitle() {
        return licenseTitle;
    }

    public int getLicenseText() {
        return licenseText;
    }

}
