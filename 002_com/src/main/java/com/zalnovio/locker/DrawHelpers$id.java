/*
 * Widget ids for the views built in code by DrawHelpers. The menu ids and the theme ids both reuse
 * 100 and 101, and each group is set only within its own item layout.
 */
package com.zalnovio.locker;

public class DrawHelpers$id {
    public static final int menu_icon = 100;
    public static final int menu_title = 101;
    public static final int theme_thumb = 100;
    public static final int theme_title = 101;
    public static final int theme_description = 102;
    public static final int theme_rating_stars = 103;
    public static final int theme_rating = 104;
    public static final int theme_rating_total = 105;
    public static final int theme_rating_installs = 106;
    public static final int theme_thumb_frame = 107;
    public static final int theme_thumb_selector = 108;
}
