// Stand-in for the SwipeMenuListView library's com.baoyz.swipemenulistview.SwipeMenuItem: one button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private final Context context;
    private Drawable background, icon;
    private int width;
    private String name;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() { return background; }
    public void setBackground(Drawable background) { this.background = background; }
    public Drawable getIcon() { return icon; }
    /**
     * Unlike the library's setIcon, also keeps the resource name.
     */
    public void setIcon(int resId) { icon = context.getDrawable(resId); name = context.getResources().getResourceEntryName(resId); }
    /** The icon's resource name, which a reader of the screen gets for the item. */
    String getName() { return name; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
}
