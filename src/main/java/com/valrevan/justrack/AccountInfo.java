/*
 * Shows the signed-in account's profile from glob.account, one TextView per field, with a back
 * button that closes the screen. All the text is set once in onCreate, so later changes to
 * glob.account show only when the screen is opened again.
 */
package com.valrevan.justrack;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AccountInfo extends Activity {
	
	private Button InfoButtonBack;
	private TextView NiceName,CompanyName,LinkMan,Contact,Address,Remark;
	SWApplication glob;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info);
		// glob.account is set by Login for a user who signs in with an account.
		this.glob = (SWApplication) this.getApplicationContext();
	    this.glob.sp = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
	    
	    InfoButtonBack = (Button) this.findViewById(R.id.InfoButtonBack);
	    
	    // The back button and the hardware back key both just finish, returning to the screen that
	    // opened this one.
	    InfoButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AccountInfo.this.finish();
			}
		});
	    NiceName = (TextView) findViewById(R.id.NiceName);
	    NiceName.setText(glob.account.getNiceName());
	    CompanyName = (TextView) findViewById(R.id.CompanyName);
	    CompanyName.setText(glob.account.getCompanyName());
	    LinkMan = (TextView) findViewById(R.id.LinkMan);
	    LinkMan.setText(glob.account.getLinkMan());
	    Contact = (TextView) findViewById(R.id.Contact);
	    Contact.setText(glob.account.getContact());
	    Address = (TextView) findViewById(R.id.Address);
	    Address.setText(glob.account.getAddress());
	    Remark = (TextView) findViewById(R.id.Remark);
	    Remark.setText(glob.account.getRemark());
	}
	
	/**
	 * Back finishes the screen. Every key-down, back included, returns false, so none is marked as
	 * handled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()==0)){
			this.finish();
			 return false;
		}
		return false;
	}
}
