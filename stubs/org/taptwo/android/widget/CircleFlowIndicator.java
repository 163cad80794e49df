// Stand-in for the ViewFlow library's CircleFlowIndicator (org.taptwo.android.widget): draws one circle per item of the flow's side buffer, the current one in the active colour.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View implements FlowIndicator {
	private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewFlow flow;
	private int position;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Unlike the library's indicator, which reads its radius and colours from styled
		// attributes, this stub ignores attrs beyond View: a 4 dp radius, white for the active
		// circle and grey for the rest.
		radius = 4 * context.getResources().getDisplayMetrics().density;
		active.setColor(0xFFFFFFFF);
		inactive.setColor(0xFF808080);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		flow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		this.position = position;
		invalidate();
	}

	private int count() {
		return flow == null ? 0 : flow.getSideBuffer();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int n = count();
		int w = (int) Math.ceil(n * radius * 2 + Math.max(0, n - 1) * radius * 2) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count();
		if (n <= 0) {
			return;
		}
		int current = position % n;
		float step = radius * 4;
		float x = (getWidth() - (n * step - radius * 2)) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			canvas.drawCircle(x + i * step, y, radius, i == current ? active : inactive);
		}
	}
}
