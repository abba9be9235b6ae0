/*
 * Horizontal scroll view that exposes its current x offset and jumps to a given x with y held at
 * 0, so callers can read and set how far a row is slid.
 */
package com.valrevan.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滑动条目（报警列表左滑显示删除按钮）
 */
public class MyHScrollview extends HorizontalScrollView {

	public MyHScrollview(Context context) {
		super(context);
	}

	public MyHScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 当前横向滚动位置
	public int Getposition() {
		return getScrollX();
	}

	public void scrolloto(int x) {
		scrollTo(x, 0);
	}
}
