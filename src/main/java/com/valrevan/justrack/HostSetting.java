/*
 * Android screen that shows the current server host and lets the user pick another from a list
 * fetched off the UI thread. Tapping the switch image shows a progress dialog and starts
 * GetHostThread, which calls ValreVanClient.getHostList and either stores the list in the shared
 * hosts field or puts a failure text in the message bundle, then posts what=0 to the handler. The
 * handler dismisses the progress dialog and either toasts the failure or shows a single-choice
 * picker. Choosing an entry saves "hostName" and "host" in the "UserInfo" preferences and points
 * ValreVanClient.host at the new address.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevan.entity.Host;
import com.valrevan.entity.SResponse;
import com.valrevan.util.SProtocol;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.CustomProgressDialog;

import java.util.List;

@SuppressLint("HandlerLeak")
public class HostSetting extends Activity {
	private SWApplication glob;
	private Handler handler;
	private Button InfoButtonBack;
	private ImageView switchButton;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Written by GetHostThread and read on the main thread by the handler and the picker; stays
	 * null until a fetch succeeds.
	 */
	private List<Host> hosts;
    private TextView hostText;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hostsetting);
		glob = (SWApplication) getApplicationContext();
		handler = createHandler();
		progressDialog = new CustomProgressDialog(this);

		InfoButtonBack = (Button) findViewById(R.id.InfoButtonBack);
		InfoButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		switchButton = (ImageView) findViewById(R.id.switchButton);
		switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				progressDialog.setMessage(getResources().getString(
						R.string.HostSetting_getting));
				progressDialog.show();
				new GetHostThread().start();
			}
		});
		hostText = (TextView) findViewById(R.id.hostText);
		// The handler and picker read glob.sp later, so it must be assigned here before any fetch
		// can finish; "hostName" holds the display name and "host" the address.
		glob.sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		String hostName = glob.sp.getString("hostName", null);
		if (hostName == null) {
            hostText.setText(getResources().getString(R.string.HostSetting_default_name));
		}else{
            hostText.setText(hostName);
		}
	}



    private Handler createHandler() {
		return new Handler() {
            @Override
			public void handleMessage(Message msg) {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Bundle data = msg.getData();
				if (msg.what == 0) {
					String _msg = data.getString("msg");
					// A failure message wins; a null or empty list also lands here, so the picker
					// is never shown empty.
					if (null != _msg || hosts == null || hosts.size()<1) {
						Toast.makeText(HostSetting.this,  _msg, Toast.LENGTH_SHORT).show();
					} else {
						String hostroot = glob.sp.getString(
								"host", ValreVanClient.defaultHost);
						String[] hostlist = new String[hosts.size()];
						// The entry whose address equals the saved host is preselected, e.g. a
						// match at index 2 gives 2; with no match it stays 0, and with several
						// matches the last one wins.
						int selectedItem = 0;
						for (int i = 0; i < hosts.size(); i++) {
							hostlist[i] = hosts.get(i).getName();
							if(hostroot.equals(hosts.get(i).getHost())){
								selectedItem = i;
							}
						}
	
						new AlertDialog.Builder(HostSetting.this)
								.setTitle(R.string.HostSetting_host_list)
								.setSingleChoiceItems(hostlist, selectedItem, new DialogInterface.OnClickListener() {
                                        @Override
										public void onClick(DialogInterface dialog, int which) {
											// 点击后的操作
                                            glob.sp.edit().putString("hostName",hosts.get(which).getName()).commit();
                                            // Name and address go in two separate edits, each
                                            // committed on its own.
                                            glob.sp.edit().putString("host",hosts.get(which).getHost()).commit();
                                            hostText.setText(hosts.get(which).getName());
                                            // Reads the address back from preferences, so the
                                            // client falls back to defaultHost if the saved value
                                            // is missing.
                                            ValreVanClient.host = glob.sp.getString("host", ValreVanClient.defaultHost);
                                        } })
								.setNegativeButton(R.string.OK_LABEL,
										new DialogInterface.OnClickListener() {
                                            @Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	class GetHostThread extends Thread {
        @Override
		public void run() {
			Bundle b = new Bundle();
			SResponse _response = ValreVanClient.getHostList();
			if (_response.getCode() == 0) {
				hosts = (List<Host>)_response.getResult();
			} else {
				// On success the bundle stays empty, so the handler reads a null "msg" and shows
				// the picker.
				b.putString("msg", SProtocol.getFailMessage(_response.getCode(), (String)_response.getResult()));
			}
			Message m = new Message();
			m.setData(b);
			m.what = 0;
			handler.sendMessage(m);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first, non-repeated back press finishes the activity; false is returned for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) //点击其他按键不退出
            this.finish();
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
