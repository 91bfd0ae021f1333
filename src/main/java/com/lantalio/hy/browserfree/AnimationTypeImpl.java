/*
 * Maps each slide and fade animation named by AnimationType to an anim resource id from this
 * module's R class, so the browser layer can choose transitions without knowing the resources; the
 * two "none" variants return 0 instead of a resource.
 */
package com.lantalio.hy.browserfree;

import com.lantalio.hy.util.animation.AnimationType;

public class AnimationTypeImpl implements AnimationType {

    @Override
    public int slideInRight() {
        return R.anim.spider_slide_in_right;
    }

    @Override
    public int slideOutRight() {
        return R.anim.spider_slide_out_right;
    }

    @Override
    public int slideInLeft() {
        return R.anim.spider_slide_in_left;
    }

    @Override
    public int slideOutLeft() {
        return R.anim.spider_slide_out_left;
    }

    @Override
    public int slideInBottom() {
        return R.anim.spider_side_in_from_bottom;
    }

    @Override
    public int slideOutBottom() {
        return R.anim.spider_side_out_to_bottom;
    }

    @Override
    public int slideInTop() {
        return R.anim.spider_side_in_from_top;
    }

    @Override
    public int slideOutTop() {
        return R.anim.spider_side_out_to_top;
    }

    /**
     * 0 is never a valid resource id, so it tells the caller that this direction has no animation.
     */
    @Override
    public int slideInNone() {
        return 0;
    }

    @Override
    public int slideOutNone() {
        return 0;
    }

    @Override
    public int fadeStay() {
        return R.anim.spider_fade_stay;
    }
}
