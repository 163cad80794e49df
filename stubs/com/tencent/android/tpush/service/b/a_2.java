// Stand-in for a class of the XG push SDK's internals (com.tencent.android.tpush.service.b): the one method the given c.java calls; it does nothing.
package com.tencent.android.tpush.service.b;

class a_2 {
	static void access$1800(Object d, Object b, Object c) {
	}
}
