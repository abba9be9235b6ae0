/*
 * Turns response codes into user-facing text, and wraps a worker thread's result in a Message
 * whose bundle carries "msg" only when the call failed.
 */
package com.valrevan.util;

import android.os.Bundle;
import android.os.Message;

import com.valrevan.entity.SResponse;
import com.valrevan.justrack.R;
import com.valrevan.justrack.SWApplication;

/**
 * 接口返回码转换为提示文字
 */
public class SProtocol {

	/**
	 * @param code 1 服务器拒绝；其它（-1）请求未完成
	 * @param message 服务器给出的原因
	 */
	public static String getFailMessage(int code, String message) {
		if (code == 1) {
			return message;
		}
		// Every code other than 1 gets the generic connection-failure string, and the server's
		// message is dropped.
		return SWApplication.sWApplication.getString(R.string.CONNECT_FAIL);
	}

	/**
	 * 线程结果消息：失败时 "msg" 带提示文字
	 */
	public static Message message(int what, SResponse ret) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		// On success (code 0) the bundle stays empty, so a receiver can tell failure by the
		// presence of "msg".
		if (ret.getCode() != 0) {
			data.putString("msg", getFailMessage(ret.getCode(), ret.getMessage()));
		}
		msg.setData(data);
		return msg;
	}
}
