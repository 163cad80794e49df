// Stand-in for the ViewFlow library's ViewFlow (org.taptwo.android.widget): shows one adapter item at a time with a buffer of views either side, moves by swipe or an auto-flow timer and tells its FlowIndicator.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;

public class ViewFlow extends AdapterView<Adapter> {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private final int minFling;
	private SparseArray<View> views = new SparseArray<View>();
	private Adapter adapter;
	private FlowIndicator indicator;
	private int current;
	private int sideBuffer = 2;
	private long timeSpan = 3000;
	private boolean autoFlow;
	private boolean dragging;
	private float downX;
	private VelocityTracker velocity;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			views.clear();
			fill();
		}
	};

	private final Runnable flowTick = new Runnable() {
		@Override
		public void run() {
			if (adapter != null && adapter.getCount() > 0 && !dragging) {
				setSelection(current + 1 < adapter.getCount() ? current + 1 : 0);
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		views.clear();
		current = 0;
		fill();
		notifyIndicator();
	}

	/** Views kept loaded on each side of the current one; the indicator shows this many circles. */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = Math.max(0, sideBuffer);
		fill();
		if (indicator instanceof View) {
			((View) indicator).requestLayout();
		}
		notifyIndicator();
	}

	public int getSideBuffer() {
		return sideBuffer;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
		notifyIndicator();
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/** Moves to the next position every timeSpan ms, from the last position back to 0. */
	public void startAutoFlowTimer() {
		autoFlow = true;
		handler.removeCallbacks(flowTick);
		handler.postDelayed(flowTick, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		handler.removeCallbacks(flowTick);
	}

	@Override
	public void setSelection(int position) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		current = Math.max(0, Math.min(position, adapter.getCount() - 1));
		fill();
		// Jumps straight to the new item, where the library's ViewFlow animates the move with a
		// Scroller.
		scrollTo(0, 0);
		notifyIndicator();
	}

	@Override
	public int getSelectedItemPosition() {
		return current;
	}

	@Override
	public View getSelectedView() {
		return views.get(current);
	}

	private void notifyIndicator() {
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), current);
		}
	}

	/** Loads the views of current ± sideBuffer, reusing those that stay and handing those that leave back as convert views. */
	private void fill() {
		removeAllViewsInLayout();
		if (adapter == null || adapter.getCount() == 0) {
			views.clear();
			return;
		}
		int from = Math.max(0, current - sideBuffer);
		int to = (int) Math.min(adapter.getCount() - 1L, (long) current + sideBuffer);
		SparseArray<View> kept = new SparseArray<View>();
		ArrayList<View> spare = new ArrayList<View>();
		for (int i = 0; i < views.size(); i++) {
			int p = views.keyAt(i);
			if (p >= from && p <= to) {
				kept.put(p, views.valueAt(i));
			} else {
				spare.add(views.valueAt(i));
			}
		}
		views = kept;
		for (int p = from; p <= to; p++) {
			View v = views.get(p);
			if (v == null) {
				v = adapter.getView(p, spare.isEmpty() ? null : spare.remove(spare.size() - 1), this);
				views.put(p, v);
			}
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			addViewInLayout(v, -1, lp != null ? lp : new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
		}
		if (getWidth() > 0) {
			layoutChildren();
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The library's ViewFlow throws IllegalStateException when the width spec is not EXACTLY;
		// this stub takes the width spec's size in any mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int childW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		if (hMode != MeasureSpec.EXACTLY) {
			int tallest = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(childW, hMode == MeasureSpec.AT_MOST ? heightMeasureSpec
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				tallest = Math.max(tallest, child.getMeasuredHeight());
			}
			height = hMode == MeasureSpec.AT_MOST ? Math.min(tallest, height) : tallest;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutChildren();
	}

	/** Each view sits one width from its neighbour, the current one at x = 0. */
	private void layoutChildren() {
		int w = getWidth(), h = getHeight();
		for (int i = 0; i < views.size(); i++) {
			View child = views.valueAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			int x = (views.keyAt(i) - current) * w;
			child.layout(x, 0, x + w, h);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			endTouch();
			downX = ev.getX();
			track(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0 || getWidth() == 0) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			endTouch();
		}
		track(ev);
		int w = getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging || Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				int min = (views.keyAt(0) - current) * w;
				int max = (views.keyAt(views.size() - 1) - current) * w;
				scrollTo(Math.max(min, Math.min(max, Math.round(downX - ev.getX()))), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocity.computeCurrentVelocity(1000);
				float vx = velocity.getXVelocity();
				int offset = getScrollX();
				// Moves one item past a third of the width or on a fling; the library's ViewFlow,
				// without a fling, snaps to the nearest screen, so it needs half the width.
				if ((offset > w / 3 || vx < -minFling) && offset > 0) {
					setSelection(current + 1);
				} else if ((offset < -w / 3 || vx > minFling) && offset < 0) {
					setSelection(current - 1);
				} else {
					scrollTo(0, 0);
				}
			} else if (getSelectedView() != null) {
				// A tap the item view did not take itself.
				performItemClick(getSelectedView(), current, adapter.getItemId(current));
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			scrollTo(0, 0);
			endTouch();
			return true;
		default:
			return true;
		}
	}

	private void track(MotionEvent ev) {
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(ev);
	}

	private void endTouch() {
		dragging = false;
		if (velocity != null) {
			velocity.recycle();
			velocity = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(flowTick);
		super.onDetachedFromWindow();
	}
}
