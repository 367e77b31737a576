package com.zenbefen.android.model.license;

import cc.zenbefen.export.AppResources.StringResources;

import java.util.LinkedList;
import java.util.List;

public final class LibraryList {

    /**
     * Private, so no instance can be created; getAll is static.
     */
    private LibraryList() {
    }

    public static List<Library> getAll() {
        List<Library> list = new LinkedList<>();

        // Each entry pairs a title id with the description id of the same license; the apache2,
        // mit and facebook kinds are the only three used here.
        list.add(new Library("Android Support", "Copyright (c) 2011 The Android Open Source Project",
                StringResources.license_apache2_title, StringResources.license_apache2_description));

        list.add(new Library("Calligraphy", "Copyright (c) 2013 Alex Sample", StringResources.license_apache2_title, StringResources.license_apache2_description));
        list.add(new Library("MPAndroidChart", "Copyright (c) 2015 Robin Example.", StringResources.license_apache2_title, StringResources.license_apache2_description));
        list.add(new Library("EventBus", "", StringResources.license_apache2_title, StringResources.license_apache2_description));
        list.add(new Library("Gson Fire", "Copyright (c) 2015 Casey Placeholder", StringResources.license_apache2_title, StringResources.license_apache2_description));
        list.add(new Library("JobQueue", "Copyright (c) 2013 Path, Inc.", StringResources.license_mit_title, StringResources.license_mit_description));
        list.add(new Library("Material Dialogs", "Copyright (c) 2015 Jordan Lee Demo.", StringResources.license_mit_title, StringResources.license_mit_description));
        list.add(new Library("Secure Preferences", "Copyright (c) 2013, Morgan Test, Taylor Fake-Name", StringResources.license_apache2_title, StringResources.license_apache2_description));
        list.add(new Library("Android Weak Handler", "Copyright (c) 2014 Badoo Development", StringResources.license_mit_title, StringResources.license_mit_description));

        list.add(new Library("Facebook Android SDK", "Copyright (c) 2014-present, Facebook, Inc. All rights reserved.\n", StringResources.license_facebook_title, StringResources.license_facebook_description));
        list.add(new Library("Twitter Kit for Android", "", StringResources.license_apache2_title, StringResources.license_apache2_description));


        // Eleven entries in all.
        return list;
    }

}
