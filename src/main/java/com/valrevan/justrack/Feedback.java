/*
 * Collects free-text feedback and sends it to the server. Submit rejects empty text; otherwise it
 * creates a progress dialog and starts FeedbackThread. That thread sends the text under a sender
 * name chosen by glob.vehNoFLogin, then posts what 0 or 1 to handler, which dismisses the dialog,
 * shows a toast, and closes the screen on success.
 */
package com.valrevan.justrack;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valrevan.entity.SResponse;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.CustomProgressDialog;

public class Feedback extends Activity {
	private EditText edittext;
	private ImageButton back;
	private Button submit;
	SWApplication glob;
	/**
	 * Null until the first non-empty submit; handler dismisses it, so it depends on submit having
	 * created it.
	 */
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		glob = (SWApplication) this.getApplicationContext();
		back = (ImageButton) findViewById(R.id.backButton);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edittext = (EditText) findViewById(R.id.feedback_edittext);
		submit = (Button) findViewById(R.id.feedback_post);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected; whitespace-only text is sent.
				if (edittext.getText().toString().equals("")) {
					Toast.makeText(
							Feedback.this,
							getResources().getString(R.string.Feedback_nodata),
							Toast.LENGTH_SHORT).show();
				} else {
					progressDialog = new CustomProgressDialog(Feedback.this);
					progressDialog.setMessage(getResources().getString(R.string.Feedback_submiting));
					progressDialog.show();
					(new FeedbackThread()).start();
				}
			}
		});
	}

	class FeedbackThread extends Thread {

		@Override
		public void run() {
			SResponse sResult = ValreVanClient.AddFeedback(
					glob.vehNoFLogin ? glob.username : glob.account.getNiceName(), edittext.getText().toString());
			if (sResult.getCode() == 0) {
				Message m = new Message();
				m.what = 0;
				handler.sendMessage(m);
			} else {
				Message m = new Message();
				m.what = 1;
				handler.sendMessage(m);
			}
		}

	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(
						Feedback.this,
						getResources().getString(R.string.Feedback_success),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(Feedback.this,
						getResources().getString(R.string.Feedback_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Drops any messages or callbacks still queued on this handler once one result has
			// been handled.
			handler.removeCallbacksAndMessages(null);
		}

	};
}
