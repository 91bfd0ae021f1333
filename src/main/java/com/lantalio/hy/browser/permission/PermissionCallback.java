/*
 * Receives the permission result: allow, or deny with a permission list.
 */
package com.lantalio.hy.browser.permission;

import java.util.List;

public interface PermissionCallback {
    void allow();

    void deny(List<String> permissions);
}
