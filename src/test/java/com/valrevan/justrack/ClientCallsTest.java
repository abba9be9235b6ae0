/*
 * Calls ValreVanClient directly, signing in as fleet before each test, and checks the results
 * against the server's own data. The calls cover messages; adding, updating and deleting 4S shops;
 * updating and deleting remarks; a fence switch read back through GetFenceInfo; the version from
 * defaultHost; and that three list adapters bind their row text. Code 0 means success and 1 a
 * refused request, as the repeated delete and the other-vehicle cases show.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevan.entity.Geofence;
import com.valrevan.entity.My4SShop;
import com.valrevan.entity.MyMessage;
import com.valrevan.entity.MyRemark;
import com.valrevan.util.ValreVanClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The client calls no screen makes, each answered by the stand-in from its data; the list adapters. */
public class ClientCallsTest extends AppTest {

	@Before
	public void signInFleet() {
		assertEquals(0, ValreVanClient.login("fleet", "fleet123").getCode());
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(com.valrevan.entity.SResponse r) {
		// Asserting code 0 here makes every list helper fail on a refused or failed call before
		// the cast.
		assertEquals(0, r.getCode());
		return (List<T>) r.getResult();
	}

	private List<String> shops() {
		List<String> names = new ArrayList<String>();
		// Always requests with arguments (0, 0); remarks() uses (1, 0).
		for (Object s : list(ValreVanClient.get4SShopList(0, 0))) {
			names.add(((My4SShop) s).getShopName());
		}
		return names;
	}

	private List<String> remarks() {
		List<String> texts = new ArrayList<String>();
		for (Object r : list(ValreVanClient.getMyRemarkList(1, 0))) {
			texts.add(((MyRemark) r).getRemark());
		}
		return texts;
	}

	/** The ID the stand-in gave to the user's row of a list that holds a value. */
	private int id(String key, String field, String value) {
		// Scans the server's JSON array under key for the first row whose field equals value. A
		// missing value fails the test with that value as the message.
		for (JSONObject o : server.data().getJSONArray(key).toJavaList(JSONObject.class)) {
			if (value.equals(o.getString(field))) {
				return o.getIntValue("ID");
			}
		}
		throw new AssertionError(value);
	}

	@Test
	public void myMessagesAreTheUsersOwn() {
		List<MyMessage> messages = list(ValreVanClient.myMessage());
		assertEquals(2, messages.size());
		assertEquals("ABC-2002 已离线超过24小时，请检查设备", messages.get(0).getContent());
	}

	@Test
	public void shopsAddedUpdatedAndDeleted() {
		assertEquals(2, shops().size());
		assertEquals(0, ValreVanClient.add4SShop("Taoyuan Hino", "Taoyuan Rd 1").getCode());
		// The new shop is appended third, after the two existing shops.
		assertEquals("Taoyuan Hino", shops().get(2));
		int id = id("shops", "ShopName", "Taoyuan Hino");
		assertEquals(0, ValreVanClient.update4SShop(id, "Taoyuan Hino Service", "Taoyuan Rd 2").getCode());
		assertEquals("Taoyuan Hino Service", shops().get(2));
		assertEquals(0, ValreVanClient.del4SShop(id).getCode());
		assertEquals(2, shops().size());
		// A second delete of the same ID returns 1, because the row is already gone.
		assertEquals(1, ValreVanClient.del4SShop(id).getCode());
	}

	@Test
	public void remarksUpdatedAndDeleted() {
		int first = id("remarks", "UserName", "fleet");
		assertEquals(0, ValreVanClient.updateMyRemark(first, "Tyres changed").getCode());
		assertEquals("Tyres changed", remarks().get(0));
		assertEquals(0, ValreVanClient.delMyRemark(first).getCode());
		assertEquals(1, remarks().size());
		// The remark filed under "ABC-2001" is refused with code 1.
		assertEquals(1, ValreVanClient.delMyRemark(id("remarks", "UserName", "ABC-2001")).getCode());
	}

	@Test
	public void fenceSwitchReadBackWithGetFenceInfo() throws Exception {
		// Reads the private isOpen field by reflection to check the switch value returned by
		// GetFenceInfo.
		Field open = Geofence.class.getDeclaredField("isOpen");
		open.setAccessible(true);
		assertEquals(0, ValreVanClient.SetFenceInfoSwitch("8800004", "开启").getCode());
		assertTrue(open.getBoolean(ValreVanClient.GetFenceInfo("8800004").getResult()));
		assertEquals(0, ValreVanClient.SetFenceInfoSwitch("8800004", "关闭").getCode());
		assertEquals(false, open.getBoolean(ValreVanClient.GetFenceInfo("8800004").getResult()));
		// Switching the fence of 8800002 is refused with code 1.
		assertEquals(1, ValreVanClient.SetFenceInfoSwitch("8800002", "开启").getCode());
	}

	@Test
	public void versionReadFromTheDefaultHost() {
		String saved = ValreVanClient.defaultHost;
		// getVersion reads defaultHost rather than host, so that field is redirected here and
		// restored in finally, leaving the original for other tests.
		ValreVanClient.defaultHost = server.url();
		try {
			assertEquals(server.data().getIntValue("version"), ValreVanClient.getVersion());
		} finally {
			ValreVanClient.defaultHost = saved;
		}
	}

	private String row(BaseAdapter adapter, int i, int id) {
		// With a null convertView, each call inflates a fresh row.
		return ((TextView) adapter.getView(i, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void itemAdaptersBindTheirRows() {
		List<MyMessage> messages = list(ValreVanClient.myMessage());
		List<My4SShop> shops = list(ValreVanClient.get4SShopList(0, 0));
		List<MyRemark> remarks = list(ValreVanClient.getMyRemarkList(1, 0));
		// Each expected text is the server's data at that position; the messages check uses index
		// 1, the second message.
		assertEquals("您的服务将于下月到期，请及时续费", row(new MessageItemAdapter(glob, messages), 1, R.id.messageText));
		assertEquals("台北丰田4S店", row(new My4SShopItemAdapter(glob, shops), 0, R.id.fsText));
		assertEquals("ABC-2002 的 SIM 卡需续费", row(new MyRemarkItemAdapter(glob, remarks), 1, R.id.bwText));
	}
}
