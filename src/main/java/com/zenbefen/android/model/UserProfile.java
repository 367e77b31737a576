package com.zenbefen.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole profile the server sends on LoadProfile: the user's projects and apps.
 */
public class UserProfile {

    private ArrayList<Project> projects;
    private ArrayList<App> apps;

    public List<Project> getProjects() {
        return projects;
    }

    public List<App> getApps() {
        return apps;
    }
}
