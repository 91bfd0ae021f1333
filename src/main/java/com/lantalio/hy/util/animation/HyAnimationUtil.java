/*
 * Singleton that forwards every AnimationType call to a replaceable delegate. The delegate starts
 * as DefaultAnimationType, which returns zeros, until a host page installs its own through
 * setType. getOpenAnimate and getExitAnimate turn an animate name into the matching enter or exit
 * value.
 */
package com.lantalio.hy.util.animation;

import android.text.TextUtils;

/**
 * 动画方式提供类 接入页面自行处理动画,使用通过setType(AnimationType
 * type)设置接入页面实现的AnimationType接口的实现类
 * 
 */
public class HyAnimationUtil implements AnimationType {

    private static final HyAnimationUtil INSANCE = new HyAnimationUtil();

    private AnimationType type = null;

    private HyAnimationUtil() {
        type = new DefaultAnimationType();
    }

    /**
     * A null argument is ignored, so the delegate is never null.
     */
    public void setType(AnimationType type) {
        if (type != null)
            this.type = type;
    }

    public static HyAnimationUtil getInstance() {
        return INSANCE;
    }

    @Override
    public int slideInRight() {
        return type.slideInRight();
    }

    @Override
    public int slideOutRight() {
        return type.slideOutRight();
    }

    @Override
    public int slideInLeft() {
        return type.slideInLeft();
    }

    @Override
    public int slideOutLeft() {
        return type.slideOutLeft();
    }

    @Override
    public int slideInBottom() {
        return type.slideInBottom();
    }

    @Override
    public int slideOutBottom() {
        return type.slideOutBottom();
    }

    @Override
    public int slideInNone() {
        return type.slideInNone();
    }

    @Override
    public int slideOutNone() {
        return type.slideOutNone();
    }

    @Override
    public int slideInTop() {
        return type.slideInTop();
    }

    @Override
    public int slideOutTop() {
        return type.slideOutTop();
    }

    @Override
    public int fadeStay() {
        return type.fadeStay();
    }
    
    /**
     * Only "moveFromBottom" selects the bottom slide; empty, null or any other name, such as
     * "moveFromTop", falls back to a slide in from the right. An empty name is first replaced by
     * "moveFromRight", which ends in the same branch.
     */
    public int getOpenAnimate(String animate){
        if(TextUtils.isEmpty(animate)){
            animate = "moveFromRight";
        }
        if ("moveFromBottom".equals(animate)) {
    		return type.slideInBottom();
    	} else {
    		return type.slideInRight();
    	}
    }
    
    /**
     * Mirrors getOpenAnimate with the exit values, so open and exit for the same name pair up:
     * "moveFromBottom" gives slideOutBottom, and every other name gives slideOutRight.
     */
    public int getExitAnimate(String animate){
        if(TextUtils.isEmpty(animate)){
            animate = "moveFromRight";
        }
        if ("moveFromBottom".equals(animate)) {
            return type.slideOutBottom();
        } else {
            return type.slideOutRight();
        }
    }
}
