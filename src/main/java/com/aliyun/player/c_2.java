/*
 * Extends h_2 with an info listener, two long getters, seeking by position, and two nested
 * callbacks: one reporting a position, the other reporting position, duration and buffered
 * position.
 */
package com.aliyun.player;

import com.aliyun.player.InfoListener;

public interface c_2 extends h_2 {
    void D(InfoListener onInfoListener);

    long S0();

    long U();

    void b0(com.aliyun.player.c_2.b_2 progressListener);

    void k(com.aliyun.player.c_2.a_2 listener);

    void r(long seekPos);

    interface a_2 {
        void a(long position);
    }

    interface b_2 {
        void a(long position, long duration, long bufferedPosition);
    }
}
