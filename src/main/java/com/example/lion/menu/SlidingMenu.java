/*
 * A horizontal scroll view whose scroll offset sets how much menu shows: scrollX 0 reveals the
 * whole menu and scrollX menuWidth shows only the content. onMeasure sizes the two children once
 * and onLayout starts closed; after that, toggle or a finished drag animates scrollX to one end.
 * setScrollable switches all touch handling on or off, and a released drag snaps to whichever end
 * is nearer.
 */
package com.example.lion.menu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单：唯一的横向LinearLayout中，第一个子View为菜单，第二个为内容
 */
public class SlidingMenu extends HorizontalScrollView {
	private int menuWidth;
	/**
	 * sized and closed make the first-pass setup run only once; open records which end the last
	 * snap aimed at, and toggle flips it.
	 */
	private boolean sized, closed, open, scrollable = true;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!sized) {
			int screen = getResources().getDisplayMetrics().widthPixels;
			// The menu leaves 80dp of content visible; e.g. a 1080px screen at density 3 gives
			// 1080 - 240 = 840px.
			menuWidth = screen - (int) (80 * getResources().getDisplayMetrics().density);
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
			wrapper.getChildAt(1).getLayoutParams().width = screen;
			sized = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!closed) {
			// Runs after super.onLayout so the children already have widths to scroll across; the
			// view starts with the menu hidden.
			scrollTo(menuWidth, 0);
			closed = true;
		}
	}

	public void toggle() {
		snap(!open);
	}

	private void snap(boolean toOpen) {
		open = toOpen;
		// Animates through setScrollX over 250 ms.
		ObjectAnimator.ofInt(this, "scrollX", open ? 0 : menuWidth).setDuration(250).start();
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The base class would fling on ACTION_UP, so it gets a cancel copy that ends its drag
			// instead, and snap picks the end: with menuWidth 840, a release at scrollX 300 is
			// below 420 and opens the menu.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			snap(getScrollX() < menuWidth / 2);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
