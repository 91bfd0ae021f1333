/*
 * Builds state lists and color lists for checked or pressed states, and solid shapes whose corners
 * are rounded on the left side, on the right side, all around or not at all.
 */
package com.lantalio.hy.browser.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;

public class DrawableUtil {
    
    private static final int PRESSED = android.R.attr.state_pressed; // 默认点击
    private static final int CHECKED = android.R.attr.state_checked; // 默认选中

    public static StateListDrawable getStateListDrawable(Drawable onDrawable, Drawable offDrawable) {
        StateListDrawable res = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the empty set must come
        // last as the fallback; added first, it would match every state and hide the checked
        // drawable.
        res.addState(new int[]{CHECKED}, onDrawable);
        res.addState(new int[]{}, offDrawable);
        return res;
    }
    
    public static GradientDrawable getCornerGradientDrawable(
            @ColorInt int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();//创建drawable
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(color);
        return drawable;
    }
    
    public static GradientDrawable getLeftGradientDrawable(
            @ColorInt int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // this rounds only the two left corners; getRightGradientDrawable rounds the other two.
        drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0,
                cornerRadius, cornerRadius});
        drawable.setColor(color);
        return drawable;
    }
    
    public static GradientDrawable getCenterGradientDrawable(
            @ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        // All eight radii at zero give square corners on every side.
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        drawable.setColor(color);
        return drawable;
    }
    
    public static GradientDrawable getRightGradientDrawable(
            @ColorInt int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, 0, 0});
        drawable.setColor(color);
        return drawable;
    }
    
    //默认不选中
    public static ColorStateList getColorStateList(
            @ColorInt int onColor, @ColorInt int offColor) {
        // Colors pair with states by index and the first matching state wins, so offColor applies
        // to every state without checked.
        int[] colors = new int[]{onColor, offColor};
        int[][] states = new int[2][];
        states[0] = new int[]{CHECKED};
        states[1] = new int[]{};
        return new ColorStateList(states, colors);
    }
    
    public static ColorStateList getColorStateListPressed(
            @ColorInt int onColor, @ColorInt int offColor) {
        int[] colors = new int[]{onColor, offColor};
        int[][] states = new int[2][];
        // Same layout as getColorStateList, but keyed on the pressed state.
        states[0] = new int[]{PRESSED};
        states[1] = new int[]{};
        return new ColorStateList(states, colors);
    }
    
}
