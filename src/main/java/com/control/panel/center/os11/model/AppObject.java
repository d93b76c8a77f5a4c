package com.control.panel.center.os11.model;

/**
 * One app of the shortcut and app lists, kept as JSON by Gson in the "Panel_Center" preferences.
 * icon holds an android.resource URI or, for the built-in shortcuts, a keyword.
 */
public class AppObject {
    private String appName;
    private String pkgName;
    private String icon;

    public AppObject(String appName, String pkgName, String icon) {
        this.appName = appName;
        this.pkgName = pkgName;
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getIcon() {
        return icon;
    }
}
