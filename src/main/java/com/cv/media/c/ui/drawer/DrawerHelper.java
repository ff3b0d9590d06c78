package com.cv.media.c.ui.drawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's side menu, made of the MenuItemViews in its layout: setup marks the current entry
 * (-1 for none) and opens or closes the menu; focus moving onto the menu opens it, off it closes it.
 */
public final class DrawerHelper {
    private DrawerHelper() {
    }

    public static void setup(Activity activity, int selected, boolean open) {
        List<MenuItemView> items = items(activity);
        for (int i = 0; i < items.size(); i++) items.get(i).setSelected(i == selected);
        expand(items, open);
    }

    public static void onFocusChanged(Activity activity, View current, View next) {
        boolean from = current instanceof MenuItemView, to = next instanceof MenuItemView;
        if (from != to) expand(items(activity), to);
    }

    private static void expand(List<MenuItemView> items, boolean open) {
        for (MenuItemView item : items) item.setExpanded(open);
    }

    private static List<MenuItemView> items(Activity activity) {
        List<MenuItemView> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<MenuItemView> out) {
        if (view instanceof MenuItemView) out.add((MenuItemView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
