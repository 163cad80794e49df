// Stand-in for a class of the XG push SDK's internals (com.tencent.android.tpush.service.b): the three fields the given c.java reads.
package com.tencent.android.tpush.service.b;

class b {
	Object b;
	Object c;
	Object d;
}
