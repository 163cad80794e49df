/*
 * Runnable that, when run, passes fields d, b and c of its held b to a_2.access$1800.
 */
package com.tencent.android.tpush.service.b;

class c implements Runnable {
    final b a;

    c(b h) {
        this.a = h;
    }

    @Override
    public void run() {
        a_2.access$1800(this.a.d, this.a.b, this.a.c);
    }
}
