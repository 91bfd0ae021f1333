/*
 * Fallback AnimationType whose every method returns 0; HyAnimationUtil uses it until a host page
 * supplies its own implementation, and the page then handles animation itself.
 */
package com.lantalio.hy.util.animation;

/**
 * 
 * 接入页面自行处理动画,使用该种模式
 *
 */
public class DefaultAnimationType implements AnimationType {

	@Override
	public int slideInRight() {
		return 0;
	}

	@Override
	public int slideOutRight() {
		return 0;
	}

	@Override
	public int slideInLeft() {
		return 0;
	}

	@Override
	public int slideOutLeft() {
		return 0;
	}

	@Override
	public int slideInBottom() {
		return 0;
	}

	@Override
	public int slideOutBottom() {
		return 0;
	}

	@Override
	public int slideInNone() {
		return 0;
	}

	@Override
	public int slideOutNone() {
		return 0;
	}

	@Override
	public int slideInTop() {
		return 0;
	}

	@Override
	public int slideOutTop() {
		return 0;
	}

	@Override
	public int fadeStay() {
		return 0;
	}
	
}
