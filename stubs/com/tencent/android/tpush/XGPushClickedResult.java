// Stand-in for XG push's XGPushClickedResult (com.tencent.android.tpush): the push message the user opened, with its custom content.
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
