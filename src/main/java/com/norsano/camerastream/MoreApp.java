/*
 * Plain data holder for one listed app: id, icon, name, operating system, install links per store,
 * and a TableLayout.
 */
package com.norsano.camerastream;

import android.widget.TableLayout;

public class MoreApp {
    public int id;
    public String icon;
    public String name;
    public String install_windows_store;
    public String install_amazon_appstore;
    public String install_google_play;
    public String install_apple_appstore;
    public String install_direct;
    public String os;
    public TableLayout tableLayout;
}
