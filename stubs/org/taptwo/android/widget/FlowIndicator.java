// Stand-in for the ViewFlow library's FlowIndicator (org.taptwo.android.widget): what a ViewFlow tells its indicator.
package org.taptwo.android.widget;

import android.view.View;

public interface FlowIndicator {
	void setViewFlow(ViewFlow view);

	/** The flow now shows position, in view. */
	void onSwitched(View view, int position);
}
