/*
 * Declares an empty public class with no fields or methods.
 */
package com.lantalio.hy.share;

public class ShareCustomUtils {
}
