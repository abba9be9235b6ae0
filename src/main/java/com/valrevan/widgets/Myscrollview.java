/*
 * Vertical scroll view that records touch state in public flags for outside code to poll.
 * dispatchTouchEvent sets the flags before the normal touch handling runs, and scrolloto clears up
 * once the caller has snapped the view to a position.
 */
package com.valrevan.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 纵向滚动选择器：记录触摸状态供外部定时读取
 * down/move：手指按下/拖动中；up：手指抬起，直到 scrolloto 对齐后清除
 */
public class Myscrollview extends ScrollView {

	public boolean up = false;
	public boolean down = false;
	public boolean move = false;

	public Myscrollview(Context context) {
		super(context);
	}

	public Myscrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The masked action of a second finger is ACTION_POINTER_DOWN or ACTION_POINTER_UP, so
		// extra fingers match none of these cases.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down = true;
			move = false;
			up = false;
			break;
		case MotionEvent.ACTION_MOVE:
			move = true;
			break;
		case MotionEvent.ACTION_UP:
		// A cancel counts as a lift, so a poller waiting for up still gets to snap.
		case MotionEvent.ACTION_CANCEL:
			down = false;
			move = false;
			up = true;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// 当前纵向滚动位置
	public int Getposition() {
		return getScrollY();
	}

	// 对齐到 y：先定位，再以零距离滚动取代未结束的惯性滑动，抬手状态随之结束
	public void scrolloto(int y) {
		scrollTo(0, y);
		smoothScrollBy(0, 0);
		up = false;
	}
}
