/*
 * Robolectric tests that log in, open the work-order tab and drive its four sub-tab lists, the
 * detail screens those lists open and the record screens the details link to, all against the
 * backend that answers the app's HTTP calls. Sub-tab numbers follow the backend's state groups:
 * accepting an order (state 2) moves it to tab 2, and refusing it (state -2) moves it to tab 4.
 * Data edits such as tenOlder and store are made before login, so every list load sees them.
 * Pictures load through the process-wide ImageLoader, whose memory cache loaded() polls, so each
 * test starts with that cache empty.
 */
package com.belrimex.chargingOperation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.belrimex.base.BaseActivity;
import com.belrimex.chargingOperation.WorkOrder.InspectionActivity;
import com.belrimex.chargingOperation.WorkOrder.InstallDeviceActivity;
import com.belrimex.chargingOperation.WorkOrder.InstallStationActivity;
import com.belrimex.chargingOperation.WorkOrder.RepairDetailActivity;
import com.belrimex.fragment.WorkOrderFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The work-order lists of the work-order tab, the details they open, device information. */
public class WorkOrderTest extends AppTestBase {

    /**
     * loaded() only asks whether some cache key starts with the URL, so an entry left by an
     * earlier test at the same backend address would pass without any new load.
     */
    @Before
    public void clearPictures() {
        ImageLoader.getInstance().clearMemoryCache(); // a port of an earlier test may come again
    }

    @Test
    public void listsAcceptAndRefuse() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.tab_rb_2).performClick();
        // Lists are newest first, so row 0 of the two pending orders is w2.
        View w2 = row(tabRows(main, 1, 2), 0);
        assertEquals("WX20240603002 待接收", text(w2.findViewById(R.id.tv_number_workorder)) + " " + text(w2.findViewById(R.id.tv_status_workorder)));

        // accepting moves w2 to 处理中; every tab reloads on the broadcast
        w2.findViewById(R.id.tv_order_taking).performClick();
        // Tab 2 starts with three orders in hand (see listFiltersRefreshAndPaging), so four rows
        // there show that w2 has moved.
        tabRows(main, 2, 4);
        assertEquals("接单成功", lastToast());
        // The backend's receive sets state "2" for any reply that is not a refusal.
        assertEquals("2", backend.record("workOrders", "w2").get("state").getAsString());

        // Only w1 is still pending, and its refuse button opens the reason dialog.
        row(tabRows(main, 1, 1), 0).findViewById(R.id.tv_order_refusal).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The empty reason is turned down with a toast whose text differs from the backend's own
        // empty-reason error, so this check is the app's.
        dialog.findViewById(R.id.btn_reason).performClick();
        assertEquals("请输入拒单原因", lastToast());
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("车辆故障");
        dialog.findViewById(R.id.btn_reason).performClick();
        // A refused order (state -2) is grouped with history in tab 4, where w1 shows first with
        // its reason.
        View w1 = row(tabRows(main, 4, 3), 0);
        assertEquals("拒单成功", lastToast());
        assertEquals("XJ20240603001 已拒绝 车辆故障", text(w1.findViewById(R.id.tv_number_workorder)) + " "
                + text(w1.findViewById(R.id.tv_status_workorder)) + " " + text(w1.findViewById(R.id.tv_reason_workorder)));
        // Both seeded pending orders have left tab 1, so its list is empty.
        tabRows(main, 1, 0);
    }

    @Test
    public void listFiltersRefreshAndPaging() throws Exception {
        tenOlder(0); // ten more orders waiting, older than w1
        MainActivity main = login();
        main.findViewById(R.id.tab_rb_2).performClick();
        // 2 seeded plus 10 copies make 12 pending orders: a first page of 10, then the pull-up
        // adds the last 2. Row 11, the oldest, is the copy stamped 08:00:00. A third page is
        // empty, and the app reports that with a toast.
        ListView pending = tabRows(main, 1, 10);
        pullUp(pending);
        tabRows(main, 1, 12);
        assertEquals("XJ20240401000", text(row(pending, 11).findViewById(R.id.tv_number_workorder)));
        pullUp(pending);
        assertEquals("无更多数据", lastToast());

        // area picker 江苏省 / 南京市 / 鼓楼区 leaves w5 of the three orders in hand
        View doing = workOrderTab(main, 2).getView();
        tabRows(main, 2, 3);
        pickGulou(doing);
        // The backend matches province, city and district against each order's station, so only w5
        // remains.
        assertEquals("XJ20240602005", text(row(tabRows(main, 2, 1), 0).findViewById(R.id.tv_number_workorder)));

        // a refresh drops the area again; the type popup keeps installation orders only
        pull(doing.findViewById(R.id.refreshLayout), 300);
        tabRows(main, 2, 3);
        // Item 1 of the popup's first list keeps installation orders; both remain, the newer one
        // first.
        doing.findViewById(R.id.ll_type).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_content1)).performItemClick(null, 1, 1);
        ListView lv = tabRows(main, 2, 2);
        assertEquals("AZ20240601004", text(row(lv, 0).findViewById(R.id.tv_number_workorder)));
        assertEquals("AZ20240601003", text(row(lv, 1).findViewById(R.id.tv_number_workorder)));
    }

    @Test
    public void detailsOfEachTypeWithPictures() throws Exception {
        // Gives a seeded station the design picture img3, which the backend serves at
        // download?id=img3.
        store("stations").get(1).getAsJsonObject().addProperty("designImgs", "img3");
        MainActivity main = login();
        main.findViewById(R.id.tab_rb_2).performClick();
        ListView doing = tabRows(main, 2, 3); // w5 inspection, w4 device installation, w3 station installation
        // The backend serves stored files at download?id= followed by the file id, so each picture
        // URL is this prefix plus an id.
        String pic = backend.getUrl() + "download?id=";

        doing.performItemClick(null, 0, 0);
        InspectionActivity inspection = next(main, InspectionActivity.class);
        loaded(pic + "img3"); // the station picture, through the URL built once
        loaded(pic + "img1");
        assertEquals("XJ20240602005 处理中 鼓楼充电站", text(inspection.findViewById(R.id.tv_number_workorderinfor)) + " "
                + text(inspection.findViewById(R.id.tv_status_workorderinfo)) + " " + text(inspection.findViewById(R.id.tv_name_station)));
        // The station picture opens the viewer at position 0 with only that one URL.
        inspection.findViewById(R.id.iv_pic_station).performClick();
        assertEquals(Arrays.asList(pic + "img3"), viewer(inspection, 0).getIntent().getStringArrayListExtra("picurlList"));
        ((GridView) inspection.findViewById(R.id.gv_pics_inspection)).performItemClick(null, 1, 1);
        ImagePageActivity page = viewer(inspection, 1);
        assertEquals(Arrays.asList(pic + "img1", pic + "img2"), page.getIntent().getStringArrayListExtra("picurlList"));
        assertEquals(1, ((ViewPager) page.findViewById(R.id.vp_image)).getCurrentItem());
        inspection.findViewById(R.id.tv_address_copy).performClick();
        ClipboardManager cm = (ClipboardManager) inspection.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("南京市鼓楼区中山北路88号", cm.getText().toString());
        assertEquals("已复制", lastToast());

        doing.performItemClick(null, 1, 1);
        InstallDeviceActivity device = next(main, InstallDeviceActivity.class);
        // The device fields arrive after the screen opens, so the test waits for the name before
        // reading the others.
        idleUntil(() -> text(device.findViewById(R.id.tv_name_device)).equals("A2直流桩"));
        assertEquals("直流充电桩 待投运 60kW", text(device.findViewById(R.id.tv_type_device)) + " "
                + text(device.findViewById(R.id.tv_runningstate_device)) + " " + text(device.findViewById(R.id.tv_rated_device)));

        // img3 is already cached from the inspection screen; without this clear, the loaded call
        // below would pass before the station screen had loaded anything.
        ImageLoader.getInstance().clearMemoryCache();
        doing.performItemClick(null, 2, 2);
        InstallStationActivity station = next(main, InstallStationActivity.class);
        loaded(pic + "img3");
        assertEquals("江苏省南京市秦淮区 未投运", text(station.findViewById(R.id.tv_city_station)) + " " + text(station.findViewById(R.id.tv_state_station)));
        station.findViewById(R.id.iv_pic_station).performClick();
        assertEquals(Arrays.asList(pic + "img3"), viewer(station, 0).getIntent().getStringArrayListExtra("picurlList"));
    }

    @Test
    public void detailLinksToRecordsAndDevices() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.tab_rb_2).performClick();
        // Row 0 of tab 2 is the inspection order w5, whose links lead to its station's devices and
        // finished inspections.
        tabRows(main, 2, 3).performItemClick(null, 0, 0);
        InspectionActivity inspection = next(main, InspectionActivity.class);
        idleUntil(() -> text(inspection.findViewById(R.id.tv_name_station)).equals("鼓楼充电站"));
        inspection.findViewById(R.id.ll_devices_station).performClick();
        ListView devices = rows(next(inspection, EquipmentListActivity.class), R.id.lv1, 3);
        assertEquals("设备编号：3201020000011", text(row(devices, 0).findViewById(R.id.tv_number_equipment)));
        inspection.findViewById(R.id.ll_inspection_records).performClick();
        ListView done = rows(next(inspection, RecordActivity.class), R.id.lv1, 1);
        assertEquals("工号：XJ20240501007", text(row(done, 0).findViewById(R.id.tv_number_work)));

        tabRows(main, 1, 2).performItemClick(null, 0, 0); // w2, repair of pile d1
        RepairDetailActivity repair = next(main, RepairDetailActivity.class);
        idleUntil(() -> text(repair.findViewById(R.id.tv_name_device)).equals("1号直流桩"));
        assertEquals("正常", text(repair.findViewById(R.id.tv_monitoring_state)));
        repair.findViewById(R.id.ll_change_records).performClick();
        // The change, warning and maintenance lists each hold one record for pile d1.
        ListView changes = rows(next(repair, ChangeRecordActivity.class), R.id.lv_changerecord, 1);
        assertEquals("固件升级 V2.0.5 → V2.1.0", text(row(changes, 0).findViewById(R.id.tv_devicetype_change)));
        repair.findViewById(R.id.ll_warning_records).performClick();
        ListView warnings = rows(next(repair, WarningActivity.class), R.id.lv1, 1);
        assertEquals("2号枪通讯超时告警", text(row(warnings, 0).findViewById(R.id.tv_content_alarm)));
        repair.findViewById(R.id.ll_maintenance_records).performClick();
        View w11 = row(rows(next(repair, RecordActivity.class), R.id.lv1, 1), 0);
        assertEquals("维修单 赵敏", text(w11.findViewById(R.id.tv_type_record)) + " " + text(w11.findViewById(R.id.tv_fullname_record1)));
    }

    @Test
    public void deviceInformationFromScan() throws Exception {
        login();
        // 3201020000011 is a 13-character pile code; the backend's device lookup also accepts a
        // gun code that begins with such a code.
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), PileInfoActivity.class).putExtra("code", "3201020000011");
        PileInfoActivity pile = Robolectric.buildActivity(PileInfoActivity.class, scan).setup().get();
        idleUntil(() -> text(pile.findViewById(R.id.tv_number_pile)).equals("3201020000011"));
        assertEquals("站内东侧第一台", text(pile.findViewById(R.id.tv_describe_pile)));
        ((GridView) pile.findViewById(R.id.gv_pic_pile)).performItemClick(null, 0, 0);
        String pic = backend.getUrl() + "download?id=img1";
        assertEquals(Arrays.asList(pic), viewer(pile, 0).getIntent().getStringArrayListExtra("picurlList"));
        loaded(pic);

        // The same Intent is reused with an unknown code; the backend answers 未找到该设备, and the
        // screen shows that text as a toast.
        Robolectric.buildActivity(PileInfoActivity.class, scan.putExtra("code", "9999")).setup();
        idleUntil(() -> "未找到该设备".equals(lastToast()));
    }

    // ---- helpers ----

    private JsonArray store(String collection) throws Exception {
        // Gson's getAsJsonArray returns the stored array itself, so adding to it or editing its
        // records changes what db() holds.
        return db().getAsJsonArray(collection);
    }

    /** Ten copies of the stored work order at that index, coded XJ2024040100n and older than the others. */
    private void tenOlder(int index) throws Exception {
        JsonArray orders = store("workOrders");
        for (int i = 0; i < 10; i++) {
            // deepCopy lets the new id, code and time be set without touching the original order.
            JsonObject w = orders.get(index).getAsJsonObject().deepCopy();
            w.addProperty("id", "p" + i);
            // i runs from 0 to 9, so one digit keeps every code at 13 characters and every time
            // valid. For example, i = 3 gives XJ20240401003 at 2024-04-01 08:03:00.
            w.addProperty("code", "XJ2024040100" + i);
            w.addProperty("createTime", "2024-04-01 08:0" + i + ":00");
            orders.add(w);
        }
    }

    /** Picks 江苏省 / 南京市 / 鼓楼区 in a work-order sub-tab's area picker. */
    private static void pickGulou(View tab) {
        tab.findViewById(R.id.ll_area).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's wheels in order are province, city and district.
        List<NumberPicker> wheels = views(picker, NumberPicker.class);
        wheels.get(0).setValue(3);
        // NumberPicker.setValue does not call the change listener, so the test calls it, as a turn
        // by the user would; the city wheel is left as the app then sets it.
        shadowOf(wheels.get(0)).getOnValueChangeListener().onValueChange(wheels.get(0), 0, 3);
        wheels.get(2).setValue(2);
        click(picker, "确定");
    }

    /** Waits until the image loader has loaded the picture at this URL (its cache keys are URL and size). */
    private void loaded(String url) throws Exception {
        idleUntil(() -> {
            Thread.sleep(30); // the image loader works on its own threads
            // Cache keys are the URL, "_" and a size, so the "_" keeps download?id=img1 from
            // matching a key of download?id=img12.
            return ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_"));
        });
    }

    /** The picture viewer the screen opened, at the expected position. */
    private ImagePageActivity viewer(Activity from, int position) throws Exception {
        ImagePageActivity page = next(from, ImagePageActivity.class);
        // Position 0 is the picture tapped when there is only one; the grids pass the tapped
        // index.
        assertEquals(position, ((ViewPager) page.findViewById(R.id.vp_image)).getCurrentItem());
        return page;
    }

    /** Scrolls the list to its end, then pulls its refresh layout up (load more). */
    private static void pullUp(ListView lv) {
        // Scrolls 200 px at a time while the list can still move down, at most 100 times, so a
        // list that never reports its end cannot loop forever.
        for (int i = 0; i < 100 && lv.canScrollVertically(1); i++) {
            lv.scrollListBy(200);
        }
        // The list's direct parent is taken to be the refresh layout, and a negative distance
        // pulls it up.
        pull((View) lv.getParent(), -300);
    }

    @Test
    public void detailLinksBeforeTheDetail() throws Exception {
        login();
        for (Class<? extends BaseActivity> cls : Arrays.asList(InspectionActivity.class, InstallStationActivity.class)) {
            BaseActivity detail = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", "w0")).setup().get();
            // The loading dialog closes after the backend's 工单不存在 reply for the unknown id w0.
            idleUntil(() -> !detail.getlDialog().isShowing());
            assertEquals("工单不存在", lastToast());
            shadowOf(detail).clearNextStartedActivities(); // the permission request
            // With no order loaded, these links must start nothing; only the inspection screen has
            // the records link.
            detail.findViewById(R.id.ll_devices_station).performClick();
            if (detail instanceof InspectionActivity) {
                detail.findViewById(R.id.ll_inspection_records).performClick();
            }
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    @Test
    public void recordListsLoadAFailedPageAgain() throws Exception {
        copies("sysLogs", 0, 21); // pile d1's change records, 20 a page
        copies("sysLogs", 1, 11); // its warnings
        copies("devices", 0, 9); // station s1's devices
        copies("workOrders", 10, 11); // d1's finished repairs
        login();
        Intent d1 = new Intent().putExtra("searchDeviceId", "d1");
        ChangeRecordActivity changes = Robolectric.buildActivity(ChangeRecordActivity.class, d1).setup().get();
        // Each total is one more than the copies made. Change records come 20 to a page, so 21
        // copies give a first page of 20, and 22 rows once the failed page has loaded again; the
        // other lists go from 10 to 12.
        loadMoreAfterFailure(rows(changes, R.id.lv_changerecord, 20), 22);
        WarningActivity warnings = Robolectric.buildActivity(WarningActivity.class, d1).setup().get();
        loadMoreAfterFailure(rows(warnings, R.id.lv1, 10), 12);
        // putExtra changes d1 itself; the two screens built from it earlier were created before
        // type was added.
        RecordActivity repairs = Robolectric.buildActivity(RecordActivity.class, d1.putExtra("type", "Repair")).setup().get();
        loadMoreAfterFailure(rows(repairs, R.id.lv1, 10), 12);
        Intent s1 = new Intent().putExtra("stationId", "s1");
        EquipmentListActivity devices = Robolectric.buildActivity(EquipmentListActivity.class, s1).setup().get();
        loadMoreAfterFailure(rows(devices, R.id.lv1, 10), 12);
    }

    @Test
    public void rebuiltTabShowsItsListsAndTypesOnce() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.tab_rb_2).performClick();
        tabRows(main, 1, 2);
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment tab = fm.getFragments().stream().filter(f -> f instanceof WorkOrderFragment).findFirst().get();
        // Detaching and attaching the tab destroys and recreates its view, while the fragment
        // object stays the same.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        ListView pending = tabRows(main, 1, 2);
        // The pending list found must sit inside the rebuilt view, not be one left over from the
        // old view.
        assertTrue(views(tab.getView(), ListView.class).contains(pending));
        workOrderTab(main, 1).getView().findViewById(R.id.ll_type).performClick();
        // Four type entries are expected; a rebuilt tab that added its types a second time would
        // show more.
        assertEquals(4, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_content1)).getAdapter().getCount());

        // accepting w2 reloads each list once
        row(pending, 0).findViewById(R.id.tv_order_taking).performClick();
        idleUntil(() -> "接单成功".equals(lastToast()));
        // Runs what the accept queued on the main thread, then gives each list's reload time to
        // answer before tab 2 is counted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        tabRows(main, 2, 4);
    }

    @Test
    public void areaKeptWhenLoadingMore() throws Exception {
        tenOlder(4); // ten more in hand at 鼓楼 (s1), older than w5
        MainActivity main = login();
        main.findViewById(R.id.tab_rb_2).performClick();
        // 3 seeded in-hand orders plus 10 copies make 13, shown as a first page of 10.
        ListView doing = tabRows(main, 2, 10);
        pickGulou(workOrderTab(main, 2).getView());
        // After the area filter 11 orders match, which still fills a first page of 10.
        tabRows(main, 2, 10);
        pullUp(doing);
        // 11 rows, not 13, show that the load-more request kept the area; row 10 is the oldest
        // copy.
        tabRows(main, 2, 11);
        assertEquals("XJ20240401000", text(row(doing, 10).findViewById(R.id.tv_number_workorder)));
    }

    @Test
    public void repliesAfterTheWorkOrderTabIsGone() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.tab_rb_2).performClick();
        ListView pending = tabRows(main, 1, 2);
        row(pending, 0).findViewById(R.id.tv_order_taking).performClick();
        // The accept and a refresh are both sent, and the tab is then removed before their replies
        // are handled.
        pull(workOrderTab(main, 1).getView().findViewById(R.id.refreshLayout), 300);
        FragmentManager fm = main.getSupportFragmentManager();
        fm.beginTransaction().remove(fm.getFragments().stream().filter(f -> f instanceof WorkOrderFragment).findFirst().get()).commitNow();
        Thread.sleep(500); // both answers in
        idleUntil(() -> "接单成功".equals(lastToast()));
        // The accept still reached the backend even though no tab was left to show it.
        assertEquals("2", backend.record("workOrders", "w2").get("state").getAsString());
    }
}
