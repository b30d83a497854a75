/*
 * An interface that takes each MotionEvent passed to it.
 */
package cn.m4399.operate.anti;

import android.view.MotionEvent;

interface TouchListener {
    void onTouch(MotionEvent event);
}
