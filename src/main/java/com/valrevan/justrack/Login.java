/*
 * Signs the user in against the server chosen in HostSetting and opens Main on success. onCreate
 * restores the saved name, password and check boxes from the UserInfo preferences. login() checks
 * the input, shows a progress dialog and runs LoginThread. LoginThread calls ValreVanClient.login
 * off the UI thread, stores the user and account in SWApplication, and posts the outcome to
 * handler. handler runs on the UI thread and either saves the preferences and moves on, or shows
 * the failure text.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevan.entity.Account;
import com.valrevan.entity.SResponse;
import com.valrevan.util.SProtocol;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.CustomProgressDialog;

/**
 * 登陆界面：用户名、密码，记住密码与自动登陆，服务器选择
 */
@SuppressLint("HandlerLeak")
public class Login extends Activity {
	private SWApplication glob;
	private EditText username, psw;
	private CheckBox savepsw, autologin;
	private Button dologin;
	private TextView serverChangeText;
	/**
	 * Shown by login() and dismissed by handler whatever the outcome.
	 */
	private CustomProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		glob = (SWApplication) getApplicationContext();
		glob.sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// HostSetting 保存的服务器地址
		ValreVanClient.host = glob.sp.getString("host", ValreVanClient.defaultHost);
		progressDialog = new CustomProgressDialog(this);

		username = (EditText) findViewById(R.id.username);
		psw = (EditText) findViewById(R.id.psw);
		savepsw = (CheckBox) findViewById(R.id.savepsw);
		autologin = (CheckBox) findViewById(R.id.autologin);
		dologin = (Button) findViewById(R.id.dologin);
		serverChangeText = (TextView) findViewById(R.id.serverChangeText);

		username.setText(glob.sp.getString("userName", ""));
		savepsw.setChecked(glob.sp.getBoolean("isSavePsw", false));
		autologin.setChecked(glob.sp.getBoolean("isAutoLogin", false));
		// The password is prefilled only when it was saved. Otherwise the field stays empty, and
		// the auto-login below would stop at the empty-field check.
		if (savepsw.isChecked()) {
			psw.setText(glob.sp.getString("password", ""));
		}
		// 自动登陆需要记住密码
		autologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autologin.isChecked()) {
					savepsw.setChecked(true);
				}
			}
		});
		dologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		serverChangeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Login.this, HostSetting.class));
			}
		});
		// 切换账户回到这里时不自动登陆
		if (autologin.isChecked() && glob.switchAutoLogin) {
			login();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate and again on return from HostSetting, so a newly
		// chosen host applies to the next login.
		ValreVanClient.host = glob.sp.getString("host", ValreVanClient.defaultHost);
	}

	private void login() {
		// Only the name is trimmed. The password is sent as typed, so a password made only of
		// spaces passes the empty check.
		String name = username.getText().toString().trim();
		String password = psw.getText().toString();
		if (name.equals("") || password.equals("")) {
			Toast.makeText(this, R.string.Login_notNull, Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog.setMessage(getResources().getString(R.string.Login_requestServerTips));
		progressDialog.show();
		// Network work stays off the UI thread; LoginThread reports back only through handler.
		new LoginThread(name, password).start();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Bundle data = msg.getData();
			if (msg.what == 0) {
				// The check boxes are read when the reply arrives, not when login was pressed.
				// With "remember password" unticked, the stored password is overwritten with an
				// empty string.
				glob.sp.edit().putString("userName", data.getString("userName"))
						.putString("password", savepsw.isChecked() ? data.getString("password") : "")
						.putBoolean("isSavePsw", savepsw.isChecked())
						.putBoolean("isAutoLogin", autologin.isChecked()).commit();
				startActivity(new Intent(Login.this, Main.class));
				// Finishing removes the login screen, so going back from Main does not return
				// here.
				finish();
			} else {
				Toast.makeText(Login.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	class LoginThread extends Thread {
		private String name, password;

		LoginThread(String name, String password) {
			this.name = name;
			this.password = password;
		}

		@Override
		public void run() {
			Bundle data = new Bundle();
			SResponse sr = ValreVanClient.login(name, password);
			Message msg = new Message();
			// Code 0 is success. Every other code, including the initial -1 left by a request that
			// threw, goes to the else branch.
			if (sr.getCode() == 0) {
				glob.username = name;
				glob.account = (Account) sr.getResult();
				// 以车牌号登陆时服务器不返回账户
				glob.vehNoFLogin = glob.account == null;
				data.putString("userName", name);
				data.putString("password", password);
				msg.what = 0;
			} else {
				data.putString("msg", SProtocol.getFailMessage(sr.getCode(), sr.getMessage()));
				msg.what = 1;
			}
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes; returning false leaves every key-down unmarked as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
