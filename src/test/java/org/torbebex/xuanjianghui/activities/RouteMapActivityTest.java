/*
 * Opens the route screen for the first talk twice: once with no location so locating fails, once
 * with the baidu.location system property set so a transit plan is listed. Each open shows a
 * progress dialog that must close when the result arrives. The last stop is checked against
 * ChangeKeyWord's keyword for the talk's school and place, so the test follows that class's
 * mapping.
 */
package org.torbebex.xuanjianghui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.stubs.AppRunner;
import org.torbebex.xuanjianghui.utils.ChangeKeyWord;

/** Job 10: transit route to a talk. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapActivityTest {

	@After
	public void clearLocation() {
		// Clears the location property so later tests start with no location and take the failure
		// path.
		System.clearProperty("baidu.location");
	}

	@Test
	public void routeListsPlanToTalkOrToastsWhenLocationFails() throws Exception {
		ListView main = AppRunner.mainList(AppRunner.startApp());
		main.performItemClick(null, 0, 0);
		Activity details = AppRunner.startNext();
		Information info = details.getIntent().getParcelableExtra("information");

		// 定位失败：提示，进度框关闭；返回键结束
		details.findViewById(R.id.btn_details_route).performClick();
		Activity route = AppRunner.startNext();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		// A final copy of the dialog for use inside the lambda.
		Dialog shown = dialog;
		AppRunner.waitFor(() -> !shown.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("定位出错"));
		route.findViewById(R.id.btn_route_plan_return).performClick();
		assertTrue(route.isFinishing());

		// 定到位置：列出方案，下车站是学校和地点换成的关键词，最后步行至该地点
		System.setProperty("baidu.location", "30.51,114.41");
		details.findViewById(R.id.btn_details_route).performClick();
		route = AppRunner.startNext();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		ListView plan = route.findViewById(R.id.lv_route_plan_information);
		AppRunner.waitFor(() -> plan.getAdapter() != null);
		assertFalse(dialog.isShowing());
		// Exactly one plan is expected for this start point.
		assertEquals(1, plan.getAdapter().getCount());
		View row = plan.getAdapter().getView(0, null, plan);
		String end = new ChangeKeyWord(info.universityName, info.holdPlace).change();
		assertEquals("步行至" + end, text(row, R.id.tv_route_plan_list_detail_last));
		// The head line carries the start as coordinates with four decimals, so 30.51 appears as
		// 30.5100.
		assertTrue(text(row, R.id.tv_route_plan_list_detail_head).contains("30.5100,114.4100"));
		assertTrue(text(row, R.id.tv_route_plan_list_detail_middle).endsWith("在" + end + "站下车"));
		// The station count must be digits followed by 站.
		assertTrue(text(row, R.id.tv_route_plan_list_detail_middle_station_num).matches("\\d+站"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
