/*
 * Opens menu entry 2 after signing in. An account user reaches AccountInfo and a vehicle-number
 * user reaches CarInfo, and each screen's text views are compared with the server's data.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class InfoTest extends AppTest {

	/**
	 * Casts the view with that id to TextView and returns its text as a String.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void accountUserSeesAccountInfo() throws Exception {
		Main main = signIn("fleet", "fleet123");
		menu(main, 2);
		AccountInfo info = next(main, AccountInfo.class);
		// The expected values are read from the first user's Account object on the server, so the
		// test follows that data as it changes.
		JSONObject a = server.data().getJSONArray("users").getJSONObject(0).getJSONObject("Account");
		assertEquals(a.getString("NiceName"), text(info, R.id.NiceName));
		assertEquals(a.getString("CompanyName"), text(info, R.id.CompanyName));
		assertEquals(a.getString("LinkMan"), text(info, R.id.LinkMan));
		assertEquals(a.getString("Address"), text(info, R.id.Address));
		assertEquals(a.getString("Remark"), text(info, R.id.Remark));
	}

	@Test
	public void vehicleNumberUserSeesCarInfoWithColourName() throws Exception {
		Main main = signIn("ABC-2001", "abc2001");
		menu(main, 2);
		CarInfo info = next(main, CarInfo.class);
		assertEquals("ABC-2001", text(info, R.id.VehNoF));
		assertEquals("8800004", text(info, R.id.SystemNo));
		assertEquals("0912345004", text(info, R.id.GdLinkTel));
		// The colour is shown as the name "Red".
		assertEquals("Red", text(info, R.id.VehicleColor));
	}
}
