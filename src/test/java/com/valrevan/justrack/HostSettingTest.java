/*
 * Drives the server-choice flow from the login screen's server link through HostSetting, checking
 * its label before and after a pick. The switch button raises an AlertDialog listing the hosts,
 * and the chosen row is compared with the entry at the same index in ValreVanClient's host list. A
 * single pick has to reach three places: the "UserInfo" preferences, the on-screen label and the
 * static ValreVanClient.host.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevan.entity.Host;
import com.valrevan.util.ValreVanClient;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HostSettingTest extends AppTest {

	@Test
	public void serverLinkOpensTheHostListAndThePickIsSavedAndUsed() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.serverChangeText).performClick();
		HostSetting setting = next(login, HostSetting.class);
		TextView hostText = (TextView) setting.findViewById(R.id.hostText);
		// Before any pick, the label shows the default-name string resource.
		assertEquals(setting.getString(R.string.HostSetting_default_name), hostText.getText().toString());

		setting.findViewById(R.id.switchButton).performClick();
		// The dialog may not exist right after the click, so the test polls until the latest
		// dialog is an AlertDialog before it reads the list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(3, list.getCount());
		assertEquals(setting.getString(R.string.hosts_taiwan), list.getItemAtPosition(0));
		assertEquals(setting.getString(R.string.hosts_ma_2), list.getItemAtPosition(2));
		shadowOf(list).performItemClick(1);

		// Row 1 is expected to match element 1 of getHostList's result, so the dialog rows keep
		// that list's order.
		Host picked = ((List<Host>) ValreVanClient.getHostList().getResult()).get(1);
		SharedPreferences sp = setting.getSharedPreferences("UserInfo", 0);
		assertEquals(picked.getHost(), sp.getString("host", null));
		assertEquals(picked.getName(), sp.getString("hostName", null));
		assertEquals(picked.getName(), hostText.getText().toString());
		assertEquals(picked.getHost(), ValreVanClient.host);
		// Choosing a host sends no request to the test server.
		assertTrue(server.requests().isEmpty());
	}
}
