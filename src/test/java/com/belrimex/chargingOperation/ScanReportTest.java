/*
 * Drives the app under Robolectric through scanning a pile code and through filing a fault report,
 * then reading it back in the report list. Each test logs in, taps through MainActivity and builds
 * every screen the previous one started from that started intent. Results travel back through
 * receiveResult, so one screen's output feeds the next in the same order the app uses. After a
 * submit, the stored data is checked through backend records, and list screens are checked row by
 * row. The capture helper builds CaptureActivity with a chosen "type" extra, so the routing of a
 * decoded code can be tested without going through Home.
 */
package com.belrimex.chargingOperation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrimex.base.ApiConfig;
import com.belrimex.fragment.MyFragment;
import com.belrimex.view.wheelview.WheelView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning from Home, and the fault report with its list. */
public class ScanReportTest extends AppTestBase {

    @Test
    public void scanFromHomeOpensTheDeviceWorkOrders() throws Exception {
        MainActivity main = login();
        // The Home scan icon starts CaptureActivity without a type. A decoded code then opens the
        // pile's work order list, with the scanned code passed on as its "sourceCode" extra.
        main.findViewById(R.id.iv_sao).performClick();
        CaptureActivity capture = next(main, CaptureActivity.class);
        showCode(capture, "3201020000011");
        WorkOrderListActivity orders = next(capture, WorkOrderListActivity.class);
        // Capture finishes as soon as it hands the code on, so going back from the order list does
        // not return to the scanner.
        assertTrue(capture.isFinishing());
        assertEquals("3201020000011", orders.getIntent().getStringExtra("sourceCode"));
        final ListView lv = orders.findViewById(R.id.lv);
        // d1's repair order w2, and the station-wide orders of its station s1 (w1, w5, w7)
        rows(lv, 4);
        // The device's own repair order is expected in the first row, ahead of its station's
        // station-wide orders.
        assertEquals("WX20240603002", text(row(lv, 0), R.id.tv_number_workorder));
    }

    @Test
    public void scanTypeDecidesWhereTheCodeGoes() throws Exception {
        String code = "3201020000022";
        // The InspectDevice type returns the code to its caller instead of starting a screen. It
        // uses result code 10 with a "code" extra, which is exactly what inspectionWorkDesk feeds
        // to InspectDeviceActivity.
        CaptureActivity capture = capture("InspectDevice");
        showCode(capture, null); // a frame without a code is skipped
        // Capture only acts on a frame that carries a code, so it is still running here.
        assertFalse(capture.isFinishing());
        showCode(capture, code);
        assertEquals(10, shadowOf(capture).getResultCode());
        assertEquals(code, shadowOf(capture).getResultIntent().getStringExtra("code"));
        assertNull(shadowOf(capture).getNextStartedActivity());
        assertTrue(capture.isFinishing());
        // Each of the other types starts its own screen with the code as its "code" extra. Every
        // pass builds a fresh CaptureActivity because the one before it has already finished.
        Object[][] routes = {{"InspectInfo", PileInfoActivity.class}, {"immediately", ImmediateChargingActivity.class},
                {"appointment", ReservationChargingActivity.class}};
        for (Object[] r : routes) {
            capture = capture((String) r[0]);
            showCode(capture, code);
            Intent started = shadowOf(capture).getNextStartedActivity();
            // The started intent names its target component, so comparing class names checks the
            // route without building the target screen.
            assertEquals(((Class<?>) r[1]).getName(), started.getComponent().getClassName());
            assertEquals(code, started.getStringExtra("code"));
            assertTrue(capture.isFinishing());
        }
    }

    @Test
    public void faultReportWithStationAndPhotoShowsInTheList() throws Exception {
        fix(32.0076, 118.7949); // at s2; s1 is 7 km away
        // Camera and storage are granted before the report screen opens, so that tapping the photo
        // cell below leads straight to the picker started for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = login();
        main.findViewById(R.id.ll_zdsb).performClick();
        final ActiveReportInfoActivity report = next(main, ActiveReportInfoActivity.class);
        View submit = report.findViewById(R.id.btn_submit_reportinfo);
        // Submit checks the fields in a fixed order: phenomenon, description, fault object, then
        // station. Each tap before the next field is filled shows that field's toast and sends
        // nothing.
        submit.performClick();
        assertEquals("请输入故障现象", lastToast());
        ((EditText) report.findViewById(R.id.et_presentation)).setText("1号枪无法拔出");
        submit.performClick();
        assertEquals("请输入故障描述", lastToast());
        ((EditText) report.findViewById(R.id.et_record)).setText("电子锁卡死");
        submit.performClick();
        assertEquals("请选择故障对象", lastToast());

        idleUntil(() -> !report.getlDialog().isShowing()); // the device types have arrived
        report.findViewById(R.id.tv_faultobject).performClick();
        // The fault object is chosen from a wheel in a popup. Index 1 picks the second device
        // type, which the backend later stores as deviceType "2".
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) wheel.getContentView().findViewById(R.id.wv_option)).setCurrentItem(1);
        wheel.getContentView().findViewById(R.id.tv_select).performClick();
        assertEquals("交流充电桩", text(report, R.id.tv_faultobject));
        submit.performClick();
        assertEquals("请选择站点", lastToast());

        // The station comes from SelectSiteActivity, started for a result. The test builds it from
        // that intent, taps the first of two stations, then relays its result code and intent back
        // to the report.
        report.findViewById(R.id.tv_selectSite).performClick();
        Intent siteIntent = shadowOf(report).getNextStartedActivityForResult().intent;
        SelectSiteActivity site = Robolectric.buildActivity(SelectSiteActivity.class, siteIntent).setup().get();
        final ListView sites = site.findViewById(R.id.lv_site);
        rows(sites, 2);
        // The station at the fixed location, s2, is listed before s1, which is 7 km away, and it
        // is the one stored as stationId "s2".
        assertEquals("秦淮软件园充电站", text(row(sites, 0), R.id.tv_name_site));
        sites.performItemClick(null, 0, 0);
        assertTrue(site.isFinishing());
        shadowOf(report).receiveResult(siteIntent, shadowOf(site).getResultCode(), shadowOf(site).getResultIntent());
        assertEquals("秦淮软件园充电站", text(report, R.id.tv_selectSite));

        final AdapterView<?> photos = report.findViewById(R.id.gv_addpic_reportinfo);
        // With no photo yet, position 0 of the grid is the add cell, so this tap starts the
        // picker.
        photos.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(report).getNextStartedActivityForResult();
        // A small real PNG is written to the cache directory so the picker's "select_result" path
        // points to a file the screen can read.
        File png = new File(report.getCacheDir(), "pick.png");
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mP438CAFTEMLQkAqbNfwTPooMgAAAAASUVORK5CYII="));
        shadowOf(report).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(png.getPath()))));
        // Two cells means the picked photo plus the add cell. The wait covers the screen's work on
        // the image before the grid is updated.
        idleUntil(() -> photos.getAdapter().getCount() == 2);
        submit.performClick();
        // The submit uploads the photo first and then the report, so the report record refers to
        // the uploaded file's id.
        idleUntil(() -> "发送成功".equals(lastToast()));
        assertTrue(report.isFinishing());
        JsonObject stored = backend.record("reports", "rp102"); // after the upload f101
        assertEquals("2", stored.get("deviceType").getAsString());
        assertEquals("s2", stored.get("stationId").getAsString());
        assertEquals("f101", stored.getAsJsonArray("files").get(0).getAsJsonObject().get("file").getAsString());

        main.findViewById(R.id.tab_rb_3).performClick();
        // MyFragment's item with the same ll_zdsb id opens the report list rather than a new
        // report.
        tab(main, MyFragment.class).findViewById(R.id.ll_zdsb).performClick();
        ReportListActivity list = next(main, ReportListActivity.class);
        final ListView lv = list.findViewById(R.id.lv);
        // Three reports are listed, and the one just filed comes first.
        rows(lv, 3);
        View mine = row(lv, 0);
        assertEquals("1号枪无法拔出", text(mine, R.id.tv_report));
        assertEquals("交流充电桩", text(mine, R.id.tv_object_report));
        assertEquals("秦淮软件园充电站", text(mine, R.id.tv_site_report));
        // A listed report's grid shows only its pictures, with no add cell, so the single uploaded
        // photo counts as 1.
        assertEquals(1, ((AdapterView<?>) mine.findViewById(R.id.gv_pic_report)).getAdapter().getCount());
        // each row has its own pictures: rp1's second of two opens the viewer on it
        ((AdapterView<?>) row(lv, 1).findViewById(R.id.gv_pic_report)).performItemClick(null, 1, 1);
        Intent viewer = shadowOf(list).getNextStartedActivity();
        // The viewer receives every picture URL of that row, in order, each built with
        // ApiConfig.getpicUrl. It opens at index 1, the cell that was tapped.
        assertEquals(Arrays.asList(ApiConfig.getpicUrl("img1"), ApiConfig.getpicUrl("img3")),
                viewer.getStringArrayListExtra("picurlList"));
        ImagePageActivity page = Robolectric.buildActivity(ImagePageActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) page.findViewById(R.id.vp_image)).getCurrentItem());
    }

    // ---- helpers ----

    private CaptureActivity capture(String type) {
        // Other screens start the scanner with a "type" extra, and this builds it the same way so
        // a test can pick the route; codes are then fed in with showCode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    @Test
    public void reportAndWorkOrderListsLoadAFailedPageAgain() throws Exception {
        copies("reports", 1, 10); // rp2, without pictures, after rp1 with two
        copies("workOrders", 1, 8); // w2 of pile 3201020000011
        login();
        ReportListActivity reports = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        // The first page holds ten reports.
        ListView lv = rows(reports, R.id.lv, 10);
        // a report without pictures, bound to the row view that showed rp1's, shows none
        View recycled = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
        assertNull(((AdapterView<?>) recycled.findViewById(R.id.gv_pic_report)).getAdapter());
        // The list is expected to reach all 12 reports, once the failed page has been asked for
        // again.
        loadMoreAfterFailure(lv, 12);

        Intent scanned = new Intent().putExtra("sourceCode", "3201020000011");
        // The order list is built from an intent carrying only "sourceCode", as a scan starts it.
        // Here the pile has 12 orders in all.
        WorkOrderListActivity orders = Robolectric.buildActivity(WorkOrderListActivity.class, scanned).setup().get();
        loadMoreAfterFailure(rows(orders, R.id.lv, 10), 12);
    }
}
