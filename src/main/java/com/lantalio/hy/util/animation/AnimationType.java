/*
 * Declares the int values used for slide-in and slide-out in four directions, a no-motion pair,
 * and a fade-stay.
 */
package com.lantalio.hy.util.animation;

public interface AnimationType {

	public int slideInRight();
	public int slideOutRight();
	
	public int slideInLeft();
	public int slideOutLeft();
	
	public int slideInBottom();
	public int slideOutBottom();
	
	public int slideInNone();
	public int slideOutNone();
	
	public int slideInTop();
	public int slideOutTop();
	
	public int fadeStay();
}
