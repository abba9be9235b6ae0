/*
 * Loading dialog in the CustomProgressDialog style, placed at the center, whose image spins each
 * time it is shown and whose text is set through setMessage.
 */
package com.valrevan.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevan.justrack.R;

/**
 * 加载提示框：旋转图标 + 提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		// Started in onStart rather than in the constructor, so the animation starts again every
		// time the dialog is shown.
		imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
	}

	public void setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// Works even before the dialog is shown, because the constructor already set the content
		// view.
		tvMsg.setText(strMessage);
	}
}
