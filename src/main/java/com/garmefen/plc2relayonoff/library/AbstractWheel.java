package com.garmefen.plc2relayonoff.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel that shows its current item; a vertical drag moves it item by item.
 */
public class AbstractWheel extends FrameLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;

	// Drag state
	private boolean isScrolling = false;
	private float lastTouchY;

	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the adapter of the wheel items and shows the current one
	 * @param viewAdapter the adapter
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		showCurrentItem();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Sets the current item; an index outside the adapter leaves the wheel as it is
	 * @param index the item index
	 * @param animated unused: the wheel jumps to the item
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		currentItem = index;
		showCurrentItem();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void showCurrentItem() {
		removeAllViews();
		// Needs an adapter. setViewAdapter sets it before this runs.
		addView(viewAdapter.getItem(currentItem, null, this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// keep a scrolling parent from taking the drag
				getParent().requestDisallowInterceptTouchEvent(true);
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// One item fills the whole wheel height. The max with 1 avoids a division by zero
				// before layout.
				int itemHeight = Math.max(getHeight(), 1);
				float distance = lastTouchY - event.getY();
				// Listeners hear a start only after the drag passes a full item height. They hear
				// a finish only after a start.
				if (!isScrolling && Math.abs(distance) >= itemHeight) {
					isScrolling = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				// a drag up by one item height shows the next item
				int steps = (int) (distance / itemHeight);
				if (steps != 0) {
					lastTouchY -= steps * itemHeight;
					// Clamped to the first and last item. For example, item 8 plus 5 steps with 10
					// items gives 9.
					setCurrentItem(Math.max(0, Math.min(currentItem + steps, viewAdapter.getItemsCount() - 1)));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isScrolling) {
					isScrolling = false;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingFinished(this);
					}
				}
				break;
		}
		// Takes every event, so the rest of the gesture after ACTION_DOWN keeps coming here.
		return true;
	}
}
