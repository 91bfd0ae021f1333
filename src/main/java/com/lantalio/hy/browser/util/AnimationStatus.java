package com.lantalio.hy.browser.util;

/**
 * Where a page's title bar animation (AnimationTool) stands: willShow, show, willHide or hide.
 */
public class AnimationStatus {

    private String status = "show";

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
