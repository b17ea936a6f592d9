/*
 * Pairs a main-looper Handler with a ready flag: after each message the handler processes, the
 * listener set in the constructor resets ready to false.
 */
package com.lge.cic.mall.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MainHandlerGate {

    public MainThreadHandler handler = new MainThreadHandler();
    public boolean ready;

    public MainHandlerGate() {
        handler.listener = () -> markIdle();
    }

    private void markIdle() {
        ready = false;
    }

    interface PostHandleListener {
        void onPostHandle();
    }

    /**
     * handleMessage calls the listener after the base handling, so listener must be set before the
     * first message arrives.
     */
    public static final class MainThreadHandler extends Handler {

        PostHandleListener listener;

        public MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        final public void handleMessage(Message msg) {
            super.handleMessage(msg);

            listener.onPostHandle();
        }

    }

}
