/*
 * Sets one font, read from the app's assets, on each TextView found by walking a view tree
 * depth-first. The Typeface is kept in a static field, so the asset is loaded once, at the first
 * TextView met, and reused by every later call.
 */
package com.apps.osk.instantbabysleep;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Misc
{
    private static final String FONT_PATH = "fonts/DejaVuSans.ttf";
    private static Typeface font;

    /**
     * Applies the app's font to every TextView in the given view tree.
     */
    public static void overrideFonts(Context context, View v)
    {
        // Containers are only walked, never styled themselves; the recursion reaches leaf
        // TextViews at any depth.
        if (v instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
                overrideFonts(context, vg.getChildAt(i));
        }
        else if (v instanceof TextView)
        {
            if (font == null)
                font = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            ((TextView) v).setTypeface(font);
        }
    }
}
