/*
 * Covers two screens built straight from Robolectric after a fleet sign-in. Mileage must show the
 * server's metre count divided by 1000, followed by a tab and "KM". MyRemarkAdd's add button posts
 * a remark and refreshes glob.myRemarks only when the server accepts it.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.valrevan.util.ValreVanClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Screens the host starts by explicit intent once the user is signed in. */
public class MileageRemarkTest extends AppTest {

	@Test
	public void mileageShowsTheVehicleMetresInKm() throws Exception {
		signIn("fleet", "fleet123");
		// glob.totalMileage is filled by a direct client call before the screen is built.
		glob.totalMileage = (String) ValreVanClient.vehicleMileage("8800001").getResult();
		Mileage mileage = Robolectric.buildActivity(Mileage.class).setup().get();
		double metres = server.data().getJSONObject("mileage").getDoubleValue("8800001");
		// The expected text uses Java's own double-to-string form; 12345 metres, for example,
		// would read "12.345\tKM".
		assertEquals((metres / 1000) + "\tKM", ((TextView) mileage.findViewById(R.id.todayMilage)).getText().toString());
	}

	@Test
	public void addedRemarkIsKeptAndTheCachedListRefreshed() throws Exception {
		signIn("fleet", "fleet123");
		MyRemarkAdd add = Robolectric.buildActivity(MyRemarkAdd.class).setup().get();
		((EditText) add.findViewById(R.id.remark)).setText("Book ABC-1003 for inspection");
		add.findViewById(R.id.addButton).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new remark is index 3 on the server but index 2 in glob.myRemarks, so the cached
		// list is not the server's whole array.
		assertEquals("Book ABC-1003 for inspection", server.data().getJSONArray("remarks").getJSONObject(3).getString("Remark"));
		assertEquals(3, glob.myRemarks.size());
		assertEquals("Book ABC-1003 for inspection", glob.myRemarks.get(2).getRemark());
	}

	@Test
	public void emptyRemarkShowsTheServerReasonAndRefreshesNothing() throws Exception {
		signIn("fleet", "fleet123");
		MyRemarkAdd add = Robolectric.buildActivity(MyRemarkAdd.class).setup().get();
		add.findViewById(R.id.addButton).performClick();
		waitFor(() -> "缺少参数: Remark".equals(ShadowToast.getTextOfLatestToast()));
		// When the server refuses the remark, the GetMyRemark refresh is never requested.
		assertFalse(server.requests().contains("GetMyRemark"));
	}
}
