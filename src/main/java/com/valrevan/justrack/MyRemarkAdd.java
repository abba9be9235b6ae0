/*
 * Lets the user type a remark and submit it. The add button shows a progress dialog and starts a
 * worker thread that sends the remark and, on success, reloads the remark list into the shared
 * application object. The worker reports back through a handler built on the main thread, which
 * closes the dialog and shows the resulting message as a toast.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrevan.entity.MyRemark;
import com.valrevan.entity.SResponse;
import com.valrevan.util.SProtocol;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.CustomProgressDialog;

import java.util.List;

@SuppressLint("HandlerLeak")
public class MyRemarkAdd extends Activity {

	private Button InfoButtonBack;
	private EditText remark;

	private ImageView addButton;
	private Handler handler;
	private CustomProgressDialog progressDialog = null;

	SWApplication glob;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myremarkadd);

		glob = (SWApplication) this.getApplicationContext();
		handler = createHandler();
		progressDialog = new CustomProgressDialog(this);

		InfoButtonBack = (Button) findViewById(R.id.InfoButtonBack);
		InfoButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyRemarkAdd.this.finish();
			}
		});

		addButton = (ImageView) findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.setMessage(getResources().getString(R.string.MyRemark_add_ing));
				progressDialog.show();
				new UpdateMyRemarkThread().start();
			}
		});

		remark = (EditText) findViewById(R.id.remark);
	}

	@SuppressLint("HandlerLeak")
	private Handler createHandler() {

		// The no-argument handler binds to the looper of the thread that builds it, here the main
		// thread in onCreate, so it can touch the dialog and show toasts.
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Bundle b = msg.getData();
				if (msg.what == 0) {
					String strMsg = b.getString("msg");
					Toast.makeText(MyRemarkAdd.this, strMsg, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}

		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	class UpdateMyRemarkThread extends Thread {

		@Override
		public void run() {
			Bundle bundle = new Bundle();
			// On the worker thread; a code of 0 means success, and the result is then the message
			// string to show.
			SResponse res = ValreVanClient.addMyRemark(remark.getText().toString());
			if (res.getCode() == 0) {
				bundle.putString("msg", (String) res.getResult());
				// refresh the cached remark list after a successful add
				res = ValreVanClient.getMyRemarkList(1, 0);
				if (res.getCode() == 0) {
					List<MyRemark> list = (List<MyRemark>) res.getResult();
					// Clearing and refilling keeps the same list object, so other holders of
					// glob.myRemarks see the new items; a failed reload leaves the old list as it
					// was, while the add message is still shown.
					glob.myRemarks.clear();
					glob.myRemarks.addAll(list);
				}
			} else {
				bundle.putString("msg", SProtocol.getFailMessage(res.getCode(), res.getMessage()));
			}
			Message msg = new Message();
			msg.setData(bundle);
			// Both outcomes use what 0, the only value the handler turns into a toast.
			msg.what = 0;
			handler.sendMessage(msg);
		}

	}
}
