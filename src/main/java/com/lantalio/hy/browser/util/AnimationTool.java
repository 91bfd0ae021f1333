/*
 * Wraps Android transition and property-animation calls for page switches and for sliding a 50dp
 * header in and out above a content view. showHeader and hideHeader first grow the content by the
 * bar height and slide it with translationY, then restore the height. They report completion to
 * the HyView through the given tag and record progress in the shared AnimationStatus as
 * willShow/show or willHide/hide. getAnimate turns an animation name into a pair of enter and exit
 * resource ids for the activity methods.
 */
package com.lantalio.hy.browser.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.util.animation.HyAnimationUtil;

public class AnimationTool {
    
    /**
     * Passing 0 as the exit resource means no exit animation, and activityExit does the reverse;
     * overridePendingTransition only takes effect when called right after startActivity or finish.
     */
    public static void activityEnter(Activity act, int enterAnimId) {
        act.overridePendingTransition(enterAnimId, 0);
    }
    
    public static void activityExit(Activity act, int exitAnimId) {
        act.overridePendingTransition(0, exitAnimId);
    }
    
    public static void activityAnimate(Activity act, int enterAnimId, int exitAnimId) {
        act.overridePendingTransition(enterAnimId, exitAnimId);
    }
    
    // 展示
    public static void showHeader(final View content, final View header, int duration,
            final String tag, final AnimationStatus animationStatus) {
        
        // 50dp converted to pixels for this screen; at density 3 this is 150px, the distance the
        // content slides.
        final float barLength = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50,
                content.getContext().getResources().getDisplayMetrics());
        
        header.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        // Growing the content first keeps its bottom edge in place while it is shifted up by the
        // bar height.
        layoutParams.height = (int) (content.getHeight() + barLength);
        content.setLayoutParams(layoutParams);
        // 起始点
        ObjectAnimator scrollAnimator =
                ObjectAnimator.ofFloat(content, "translationY", -barLength);
        // A zero-length animator jumps the content up by the bar height, covering the now visible
        // header, so the next animator can slide it down into view.
        scrollAnimator.setDuration(0);
        scrollAnimator.start();
        
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(content, "translationY", 0);
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationStatus.setStatus("willShow");
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // The height is read again at the end and reduced by the same amount, undoing the
                // growth from the start; the cast assumes content is a HyView.
                int height = content.getHeight();
                ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
                layoutParams.height = (int) (height - barLength);
                content.setLayoutParams(layoutParams);
                
                HyView hyView = (HyView) content;
                hyView.responseSuccess(tag, null);
                animationStatus.setStatus("show");
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }
        });
        animator.start();
        
    }
    
    // 隐藏
    public static void hideHeader(final View content, final View header, int duration,
            final String tag, final AnimationStatus animationStatus) {
        
        final float barLength = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50,
                content.getContext().getResources().getDisplayMetrics());
        
        int height = content.getHeight();
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        // Same growth as in showHeader, so sliding up by the bar height to cover the header leaves
        // no gap at the bottom.
        layoutParams.height = (int) (height + barLength);
        content.setLayoutParams(layoutParams);
        
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(content, "translationY", -barLength);
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationStatus.setStatus("willHide");
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                
                // After the slide, translation is reset to 0 and the header is removed from layout
                // with GONE, so the content rests where the header was; then the extra height is
                // taken back.
                ObjectAnimator scrollAnimator =
                        ObjectAnimator.ofFloat(content, "translationY", 0);
                scrollAnimator.setDuration(0);
                scrollAnimator.start();
                header.setVisibility(View.GONE);
                
                ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
                layoutParams.height = (int) (content.getHeight() - barLength);
                content.setLayoutParams(layoutParams);
                
                HyView hyView = (HyView) content;
                hyView.responseSuccess(tag, null);
                animationStatus.setStatus("hide");
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }
        });
        animator.start();
    }
    
    /**
     * 获取对应的Animation
     */
    public static int[] getAnimate(String animStr) {
        HyAnimationUtil util = HyAnimationUtil.getInstance();
        int[] res = new int[2];
        // Empty or null names use the right-side pair, the same as any unknown name below. Index 0
        // is the enter animation and index 1 the exit one, matching the argument order of
        // activityAnimate.
        if (TextUtils.isEmpty(animStr)) {
            animStr = "moveFromRight";
        }
        if ("moveFromBottom".equals(animStr)) {
            res[0] = util.slideInBottom();
            res[1] = util.slideOutBottom();
        } else if ("moveFromTop".equals(animStr)) {
            res[0] = util.slideInTop();
            res[1] = util.slideOutTop();
        } else if ("moveFromLeft".equals(animStr)) {
            res[0] = util.slideInLeft();
            res[1] = util.slideOutLeft();
        } else if ("none".equals(animStr)) {
            res[0] = util.slideInNone();
            res[1] = util.slideOutNone();
        } else {// 默认右进右出
            res[0] = util.slideInRight();
            res[1] = util.slideOutRight();
        }
        
        return res;
    }
    
}
