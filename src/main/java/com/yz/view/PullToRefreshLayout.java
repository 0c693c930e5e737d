/*
 * Wraps a PullableListView with a header and a footer text bar, and turns vertical drags into
 * pull-down refresh and pull-up load by translating the list rather than scrolling it. A state
 * machine drives it: INIT or DONE allow a new pull, PULL_DOWN and PULL_UP follow the finger, and
 * release moves to REFRESHING or LOADING if the drag reached size. The caller must then call
 * refreshFinish or loadmoreFinish, which show a result for one second before hide resets to INIT.
 * onInterceptTouchEvent takes the gesture from the list only after a drag passes the touch slop
 * toward an edge the list is at; onTouchEvent then tracks it.
 */
package com.yz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载布局，唯一子View为PullableListView
 */
public class PullToRefreshLayout extends RelativeLayout {

	private static final int INIT = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4, DONE = 5;
	private int state = INIT;
	/**
	 * downY is the y of the last ACTION_DOWN; dist is the current pull length in px and is never
	 * negative.
	 */
	private float downY, dist;
	/**
	 * size is 60dp in px: the bar height and also the distance a pull must reach to trigger.
	 */
	private int size, touchSlop;
	private PullableListView listView;
	private TextView head, foot;
	private OnRefreshListener listener;

	/**
	 * Returns to INIT and puts list and bars back at rest with both bars hidden; posted after a
	 * result, run directly when a short pull is let go.
	 */
	private Runnable hide = new Runnable() {
		@Override
		public void run() {
			state = INIT;
			show(null, 0);
		}
	};

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		size = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child is taken as the list; the bars are added after it, so head ends up
		// as child 1 and foot as child 2.
		listView = (PullableListView) getChildAt(0);
		head = addText(ALIGN_PARENT_TOP);
		foot = addText(ALIGN_PARENT_BOTTOM);
	}

	private TextView addText(int rule) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xff333333);
		tv.setBackgroundColor(0xffeeeeee);
		tv.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, size);
		lp.addRule(rule);
		addView(tv, lp);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void refreshFinish(int result) {
		// 0 means success, any other value failure.
		finish(head, result == 0 ? "刷新成功" : "刷新失败", size);
	}

	public void loadmoreFinish(int result) {
		// 0 means success, 1 failure, and any other value no more data.
		finish(foot, result == 0 ? "加载成功" : result == 1 ? "加载失败" : "没有更多数据", -size);
	}

	private void finish(TextView tv, String text, int y) {
		state = DONE;
		tv.setText(text);
		show(tv, y);
		// Drops a pending hide first, so a second finish restarts the one-second timer instead of
		// being cut short.
		removeCallbacks(hide);
		postDelayed(hide, 1000);
	}

	private void show(TextView tv, float y) {
		// The bars sit just outside the list's top and bottom and move with it: at y = size the
		// head is fully on screen, at y = -size the foot is, and at 0 both are off screen.
		head.setVisibility(tv == head ? VISIBLE : GONE);
		foot.setVisibility(tv == foot ? VISIBLE : GONE);
		listView.setTranslationY(y);
		head.setTranslationY(y - size);
		foot.setTranslationY(y + size);
	}

	private boolean startPull(float dy) {
		// A pull may start only when idle or while a result is showing, and only once the finger
		// has moved at least touchSlop; e.g. with a slop of 16px a 10px move is ignored.
		if ((state != INIT && state != DONE) || Math.abs(dy) < touchSlop) {
			return false;
		}
		// The direction picks the mode only if the list is at that edge; otherwise the drag stays
		// with the list's own scrolling.
		if (dy > 0 && listView.canPullDown()) {
			state = PULL_DOWN;
		} else if (dy < 0 && listView.canPullUp()) {
			state = PULL_UP;
		} else {
			return false;
		}
		// Cancels a pending reset so a result still showing in DONE is not snapped away mid-pull.
		removeCallbacks(hide);
		return true;
	}

	private void move(float dy) {
		boolean down = state == PULL_DOWN;
		// Dragging back past the start point clamps to 0 instead of flipping direction.
		dist = Math.max(down ? dy : -dy, 0);
		TextView tv = down ? head : foot;
		// e.g. with size 180px (60dp at density 3), a 200px pull shows the release text and a
		// 150px one the pull text.
		if (dist >= size) {
			tv.setText(down ? "释放立即刷新" : "释放立即加载");
		} else {
			tv.setText(down ? "下拉刷新" : "上拉加载更多");
		}
		show(tv, down ? dist : -dist);
	}

	private void release() {
		// Only a pull that reached size triggers; the list then stays offset by one bar height
		// until the caller reports back.
		if (state == PULL_DOWN && dist >= size) {
			state = REFRESHING;
			head.setText("正在刷新...");
			show(head, size);
			if (listener != null) {
				listener.onRefresh(this);
			}
		} else if (state == PULL_UP && dist >= size) {
			state = LOADING;
			foot.setText("正在加载...");
			show(foot, -size);
			if (listener != null) {
				listener.onLoadMore(this);
			}
		} else if (state == PULL_DOWN || state == PULL_UP) {
			// A pull shorter than size springs straight back to INIT.
			hide.run();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the gesture: the list gets a cancel and later moves arrive in
			// onTouchEvent.
			if (startPull(ev.getY() - downY)) {
				move(ev.getY() - downY);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dy is measured from the last ACTION_DOWN recorded by either handler.
		float dy = ev.getY() - downY;
		boolean pulling = state == PULL_DOWN || state == PULL_UP;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// startPull here covers gestures this view receives directly, when no child consumed
			// the down event.
			if (pulling || startPull(dy)) {
				move(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The final move brings dist up to the release point before release checks it.
			if (pulling) {
				move(dy);
				release();
			}
			break;
		}
		// Always consuming keeps the rest of the gesture coming here.
		return true;
	}
}
