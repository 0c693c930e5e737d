/*
 * Hosts a ViewPager of caller-supplied ImageViews, with a row of dot indicators and optional timed
 * auto-advance. In cycle mode the views list is laid out as the last page, all real pages, then
 * the first page. When a swipe lands on one of the edge copies, onPageSelected stores the matching
 * real page in jumpTo, and jump() moves there without animation once scrolling is idle. The
 * Handler carries both the auto-advance Runnable and that deferred jump, and onDestroy removes
 * both. onCreateView must run before setData, which uses the inflated pager and indicator row.
 */
package cn.alvenix.cycleviewpager.lib;

import java.util.ArrayList;
import java.util.List;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.lion.R;
import com.example.lion.entity.ADInfo;

/**
 * 轮播图：views为[最后一张, 全部…, 第一张]，循环时落在两端的副本上会跳回对应的真实页
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private List<ImageView> views = new ArrayList<ImageView>();
	private boolean cycle, wheel;
	private int time = 5000;
	/**
	 * Last scroll state reported by onPageScrollStateChanged; it gates both the deferred jump and
	 * each auto-advance step.
	 */
	private int state = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * Target index of a pending jump from an edge copy to its real page, or -1 when no jump is
	 * pending.
	 */
	private int jumpTo = -1;
	private final Handler handler = new Handler();
	private final Runnable jump = new Runnable() {
		@Override
		public void run() {
			jump(false);
		}
	};
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Skips the step while the user drags or when there is nothing to cycle, but still
			// reschedules itself below so the timer keeps running.
			if (state != ViewPager.SCROLL_STATE_DRAGGING && views.size() > 1) {
				// Forces any pending edge jump first, so the step below starts from the real page
				// rather than from a copy.
				jump(true);
				// The modulo wraps the step back to index 0 after the last index.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size(), true);
			}
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_cycle_viewpager, container, false);
		viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) v.findViewById(R.id.layout_viewpager_indicator);
		viewPager.setOnPageChangeListener(this);
		return v;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setData(List<ImageView> views, final List<ADInfo> infos, final ImageCycleViewListener listener) {
		// Copies the list, so later changes to the caller's list do not change the count the
		// adapter reports.
		this.views = new ArrayList<ImageView>(views);
		jumpTo = -1;
		indicatorLayout.removeAllViews();
		// Dot size of 8 density-independent pixels converted to pixels; each side gets half of
		// that as margin.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		// One dot per info item, not per view, so in cycle mode the two edge copies get no dot of
		// their own.
		for (int i = 0; i < infos.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			indicatorLayout.addView(new View(getActivity()), lp);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return CycleViewPager.this.views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = CycleViewPager.this.views.get(position);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// In cycle mode the pager starts at index 1, the first real page, skipping the leading
		// copy.
		viewPager.setCurrentItem(cycle ? 1 : 0, false);
		setIndicator(0);
	}

	public void setWheel(boolean wheel) {
		this.wheel = wheel;
		restart();
	}

	public void setTime(int time) {
		this.time = time;
		restart();
	}

	/**
	 * Cancels any scheduled step and, only when wheel is on, schedules the next one time
	 * milliseconds from now, so both setWheel and setTime reset the countdown.
	 */
	private void restart() {
		handler.removeCallbacks(next);
		if (wheel) {
			handler.postDelayed(next, time);
		}
	}

	/**
	 * Moves to the pending target only when one exists and either force is set or the pager is
	 * idle; jumpTo is cleared first so a later posted jump does not repeat it.
	 */
	private void jump(boolean force) {
		if (jumpTo >= 0 && (force || state == ViewPager.SCROLL_STATE_IDLE)) {
			int item = jumpTo;
			jumpTo = -1;
			viewPager.setCurrentItem(item, false);
		}
	}

	/**
	 * Maps a pager index to a dot index. Example with 3 real pages: size 5 and count 3. Index 1
	 * gives 0, the trailing copy at 4 gives (3 % 3 + 3) % 3 = 0, and the leading copy at 0 gives
	 * (-1 % 3 + 3) % 3 = 2.
	 */
	private int realPosition(int item) {
		if (!cycle) {
			return item;
		}
		int count = views.size() - 2;
		return ((item - 1) % count + count) % count;
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == selected ? 0xFFB1DD4A : 0xFFFFFFFF);
			indicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Example with 5 views: max is 4. Landing on 0 sets jumpTo to 3, the real last page, and
		// landing on 4 sets jumpTo to 1, the real first page.
		int max = views.size() - 1;
		if (cycle && (position == 0 || position == max)) {
			jumpTo = position == 0 ? max - 1 : 1;
			// When the page is selected mid-scroll, the jump waits until onPageScrollStateChanged
			// reports idle.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				handler.post(jump);
			}
		}
		setIndicator(realPosition(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		this.state = state;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Posting defers the jump to a later message on the handler's queue instead of running
			// it inside this callback.
			handler.post(jump);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(next);
		handler.removeCallbacks(jump);
	}
}
