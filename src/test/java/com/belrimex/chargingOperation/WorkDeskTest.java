/*
 * Exercises the four work desks opened from MainActivity's work order tabs: inspection, station
 * installation, device installation and repair. Each test fills in a desk's fields and attaches
 * photos by answering the picker with generated PNG files. It then submits and checks the backend
 * record, and reopens the order from the next tab to see the saved report shown again. Linked
 * screens (device list, checklist, order picker and charging order picker) are built from the
 * intent the desk started. The chosen helper keeps that intent in request and back replays the
 * picked result against it, so each back must follow the chosen it answers. Checklist answers are
 * read as drafts from BaseConstants.getWorkDataList.
 */
package com.belrimex.chargingOperation;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrimex.base.BaseConstants;
import com.belrimex.bean.OrderInfo;
import com.belrimex.bean.SaveWorkDataInfo;
import com.belrimex.chargingOperation.WorkDesktop.InspectDeviceActivity;
import com.belrimex.chargingOperation.WorkDesktop.InspectInfoActivity;
import com.belrimex.chargingOperation.WorkDesktop.InspectionInfoActivity;
import com.belrimex.chargingOperation.WorkDesktop.InstallationEquipmentActivity;
import com.belrimex.chargingOperation.WorkDesktop.InstallationStationActivity;
import com.belrimex.chargingOperation.WorkDesktop.RepairActivity;
import com.belrimex.view.wheelview.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The work desks of inspection, station installation, device installation and repair orders. */
public class WorkDeskTest extends AppTestBase {
    /**
     * Holds the intent of the last screen that chosen built. A second chosen before back would
     * overwrite it, and back would then answer the wrong request.
     */
    private Intent request;

    @Before
    public void allowCamera() {
        // Granted before every test, so that photo cells and scan buttons go on to start the
        // intents the tests read instead of stopping at a permission step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void inspectionWorkDesk() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.tab_rb_2).performClick();
        row(tabRows(main, 2, 3), 0).findViewById(R.id.tv_work_desktop).performClick(); // w5, station s1
        InspectionInfoActivity desk = next(main, InspectionInfoActivity.class);
        // The first check on submit is the work time, so submitting before it is picked only shows
        // that toast.
        desk.findViewById(R.id.btn_submit_instation).performClick();
        assertEquals("请选择工作时间", lastToast());
        ((EditText) desk.findViewById(R.id.et_record_inspectioninfo)).setText("外观检查无异常");
        // The picked time is kept so that it can later be matched against the stored
        // workStartTime.
        String time = pickTime(desk, R.id.tv_worktime_inspectioninfo);
        ((EditText) desk.findViewById(R.id.et_workrecord_inspectioninfo)).setText("完成站内设备巡检");
        // One photo in the work grid and one in the environment grid make up the two report files
        // checked after the submit.
        pick(desk, R.id.gv_addpic_inspectioninfo, "work");
        pick(desk, R.id.gv_addpic_environment, "env");

        desk.findViewById(R.id.ll_inspection_equipment).performClick();
        InspectDeviceActivity devices = next(desk, InspectDeviceActivity.class);
        ExpandableListView elv = (ExpandableListView) devices.findViewById(R.id.elv_device);
        // Before the search the order lists three devices.
        firstDevice(elv, 3);
        devices.findViewById(R.id.titlebar_right).performClick(); // the scan's code fills the search
        Intent scan = shadowOf(devices).getNextStartedActivityForResult().intent;
        assertEquals("InspectDevice", scan.getStringExtra("type"));
        // The scanner is bypassed by replying with result code 10 and a "code" extra, as
        // CaptureActivity does for the InspectDevice type. The code fills the search field but
        // does not filter yet.
        shadowOf(devices).receiveResult(scan, 10, new Intent().putExtra("code", "3201020000011"));
        assertEquals("3201020000011", text(devices.findViewById(R.id.et_search_device)));
        devices.findViewById(R.id.tv_search_device).performClick();
        // Searching for the pile's code narrows the list to one device.
        ViewGroup d1 = firstDevice(elv, 1);
        // Group view child 0 is the device name and child 1 its inspection status. The group's
        // children are its two parts.
        assertEquals("1号直流桩 未巡检 2", text(d1.getChildAt(0)) + " " + text(d1.getChildAt(1)) + " "
                + elv.getExpandableListAdapter().getChildrenCount(0)); // with its two parts
        // Tapping the name opens the checklist for that device.
        d1.getChildAt(0).performClick();

        InspectInfoActivity check = next(devices, InspectInfoActivity.class);
        ListView items = rows(check, R.id.lv_inspect, 3); // yes/no, options, value
        View yesNo = row(items, 0);
        assertEquals("是", text(yesNo.findViewById(R.id.tv_value1_inspctinfo))); // the last inspection's answer
        // Answering no, with a remark and a photo, is stored as option o2 with that remark and an
        // uploaded file id in "pics".
        yesNo.findViewById(R.id.ll_no).performClick();
        ((EditText) yesNo.findViewById(R.id.et_remark_inspctinfo)).setText("外壳有划痕");
        photo(check, items, "scratch");
        row(items, 1).findViewById(R.id.tv_select_inspctinfo).performClick();
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) wheel.getContentView().findViewById(R.id.wv_option)).setCurrentItem(2);
        wheel.getContentView().findViewById(R.id.tv_select).performClick();
        EditText value = (EditText) row(items, 2).findViewById(R.id.et_value3_inspctinfo);
        // The value row is prefilled with the last inspection's value, 748. It is replaced with
        // 752, which is what gets stored.
        assertEquals("748", text(value));
        value.setText("752");
        check.findViewById(R.id.btn_save).performClick();
        // Saving finishes the checklist and the device list refreshes to show the device as
        // inspected. The drafts then hold three entries, one for each checklist row.
        idleUntil(check::isFinishing);
        assertEquals("已巡检", text(firstDevice(elv, 1).getChildAt(1)));
        assertEquals(3, BaseConstants.getWorkDataList().size());

        submit(desk, R.id.btn_submit_instation);
        assertEquals("提交成功", lastToast());
        // Submitting sends the drafts with the report and then empties the draft list.
        assertEquals(0, BaseConstants.getWorkDataList().size());
        JsonObject report = backend.record("workOrders", "w5").getAsJsonObject("report");
        // workStartTime must equal the time picked above, and the report carries two files, work
        // and environment.
        assertEquals(time + " 2", report.get("workStartTime").getAsString() + " " + report.getAsJsonArray("files").size());
        JsonArray inspect = report.getAsJsonArray("inspect");
        JsonObject yes = inspect.get(0).getAsJsonObject();
        assertEquals("i1 o2 外壳有划痕", yes.get("o_inspect_select_id").getAsString() + " "
                + yes.get("o_inspect_option_id").getAsString() + " " + yes.get("remark").getAsString());
        // "pics" holds the uploaded file id, f followed by digits, not the local path.
        assertTrue(yes.get("pics").getAsString().matches("f\\d+"));
        assertEquals("o5", inspect.get(1).getAsJsonObject().get("o_inspect_option_id").getAsString());
        assertEquals("752", inspect.get(2).getAsJsonObject().get("report_data").getAsString());

        // awaiting close now; the desk shows the report the replacement returns, every device as inspected
        row(tabRows(main, 3, 3), 0).findViewById(R.id.tv_work_desktop).performClick();
        InspectionInfoActivity again = next(main, InspectionInfoActivity.class);
        // The wait lasts until the reloaded report has filled the work record field.
        idleUntil(() -> text(again.findViewById(R.id.et_workrecord_inspectioninfo)).equals("完成站内设备巡检"));
        assertEquals(time, text(again.findViewById(R.id.tv_worktime_inspectioninfo)));
        // Two cells are the restored environment photo plus the add cell.
        assertEquals(2, ((GridView) again.findViewById(R.id.gv_addpic_environment)).getAdapter().getCount());
        again.findViewById(R.id.ll_inspection_equipment).performClick();
        devices = next(again, InspectDeviceActivity.class);
        d1 = firstDevice((ExpandableListView) devices.findViewById(R.id.elv_device), 3);
        assertEquals("已巡检", text(d1.getChildAt(1)));
        d1.getChildAt(0).performClick();
        items = rows(next(devices, InspectInfoActivity.class), R.id.lv_inspect, 3);
        // The checklist reopened from the submitted report shows the value 752 that was sent.
        assertEquals("752", text(row(items, 2).findViewById(R.id.et_value3_inspctinfo)));
    }

    @Test
    public void checklistRequiredValueAndPhotoRemoval() throws Exception {
        login();
        // The checklist is opened straight for part d1p1 of w5, which has an options row and a
        // value row.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InspectInfoActivity.class)
                .putExtra("workOrderId", "w5").putExtra("qcDeviceId", "d1p1").putExtra("name", "充电模块");
        InspectInfoActivity check = Robolectric.buildActivity(InspectInfoActivity.class, open).setup().get();
        ListView items = rows(check, R.id.lv_inspect, 2); // options, value
        check.findViewById(R.id.titlebar_right).performClick(); // its scan opens PileInfoActivity (WorkOrderTest)
        assertEquals("InspectInfo", shadowOf(check).getNextStartedActivity().getStringExtra("type"));
        ((EditText) row(items, 1).findViewById(R.id.et_value3_inspctinfo)).setText(" ");
        check.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入绝缘电阻(MΩ)", lastToast());
        ((EditText) row(items, 1).findViewById(R.id.et_value3_inspctinfo)).setText("530");
        photo(check, items, "module");
        check.findViewById(R.id.btn_save).performClick();
        idleUntil(check::isFinishing);
        // After the save, draft i2 holds the uploaded file id and draft i3 holds the typed value.
        assertTrue(draft("i2").getPics().matches("f\\d+"));
        assertEquals("530", draft("i3").getReportData());

        // reopened from the draft, removing the only (uploaded) photo clears the item's pictures
        InspectInfoActivity again = Robolectric.buildActivity(InspectInfoActivity.class, open).setup().get();
        items = rows(again, R.id.lv_inspect, 2);
        GridView photos = (GridView) row(items, 0).findViewById(R.id.gv_pics_inspctinfo);
        // Two cells are the uploaded photo plus the add cell.
        assertEquals(2, photos.getAdapter().getCount());
        // The delete button is reached through a fresh cell view from the grid's adapter. The grid
        // is then looked up again, because the row is rebuilt with one cell.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_iv_del).performClick();
        assertEquals(1, ((GridView) row(items, 0).findViewById(R.id.gv_pics_inspctinfo)).getAdapter().getCount());
        again.findViewById(R.id.btn_save).performClick();
        idleUntil(again::isFinishing);
        // With its only photo removed, the item's pictures are stored as an empty string rather
        // than left as the old id.
        assertEquals("", draft("i2").getPics());
    }

    @Test
    public void stationInstallationWorkDesk() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.tab_rb_2).performClick();
        row(tabRows(main, 2, 3), 2).findViewById(R.id.tv_work_desktop).performClick(); // w3, station s2
        InstallationStationActivity desk = next(main, InstallationStationActivity.class);
        // The desk loads station s2's coordinates, and the wait lasts until the longitude is
        // shown.
        idleUntil(() -> text(desk.findViewById(R.id.et_longitude_instation)).equals("118.7949"));
        assertEquals("32.0076", text(desk.findViewById(R.id.et_latitude_instation)));
        pickTime(desk, R.id.tv_worktime_instation);
        ((EditText) desk.findViewById(R.id.et_workrecord_instation)).setText("完成充电站安装");
        ((EditText) desk.findViewById(R.id.et_latitude_instation)).setText("32.0081");
        ((EditText) desk.findViewById(R.id.et_opentime_standard)).setText("2024-06-20 08:00:00");
        // With time, work record and open time filled, the remark is the first missing field.
        desk.findViewById(R.id.btn_submit_instation).performClick();
        assertEquals("请输入安装备注", lastToast());
        ((EditText) desk.findViewById(R.id.et_installation_remark)).setText("已通电调试");
        pick(desk, R.id.gv_addpic_instation, "site");
        pick(desk, R.id.gv_addpic_environment, "road");
        submit(desk, R.id.btn_submit_instation);
        JsonObject w3 = backend.record("workOrders", "w3");
        // After the submit, the order's state is "3", its report keeps the typed open time, and it
        // carries the two photos as files.
        assertEquals("3 2024-06-20 08:00:00 2", w3.get("state").getAsString() + " " + w3.getAsJsonObject("report").get("openTime")
                .getAsString() + " " + w3.getAsJsonObject("report").getAsJsonArray("files").size());
        assertEquals("32.0081", backend.record("stations", "s2").get("lat").getAsString());

        row(tabRows(main, 3, 3), 0).findViewById(R.id.tv_work_desktop).performClick();
        InstallationStationActivity again = next(main, InstallationStationActivity.class);
        // The reopened desk restores the remark, the open time and the edited latitude.
        idleUntil(() -> text(again.findViewById(R.id.et_installation_remark)).equals("已通电调试"));
        assertEquals("2024-06-20 08:00:00 32.0081", text(again.findViewById(R.id.et_opentime_standard)) + " "
                + text(again.findViewById(R.id.et_latitude_instation)));
        assertEquals(2, ((GridView) again.findViewById(R.id.gv_addpic_environment)).getAdapter().getCount());
    }

    @Test
    public void deviceInstallationWorkDesk() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.tab_rb_2).performClick();
        row(tabRows(main, 2, 3), 1).findViewById(R.id.tv_work_desktop).performClick(); // w4, pile d6
        InstallationEquipmentActivity desk = next(main, InstallationEquipmentActivity.class);
        pickTime(desk, R.id.tv_worktime);
        ((EditText) desk.findViewById(R.id.et_workrecord)).setText("安装A2直流桩");
        desk.findViewById(R.id.btn_submit_ineq).performClick();
        assertEquals("请输入安装备注", lastToast());
        ((EditText) desk.findViewById(R.id.et_installation_remark)).setText("充电测试正常");
        pick(desk, R.id.gv_addpic_ineq, "pile");
        // The chosen charging order's id is stored as the report's chargeOrderIds.
        String charge = chooseChargeOrder(desk);
        submit(desk, R.id.btn_submit_ineq);
        JsonObject w4 = backend.record("workOrders", "w4");
        // Only one photo was added, so the report carries one file. The order's state is "3" after
        // the submit.
        assertEquals("3 " + charge + " 1", w4.get("state").getAsString() + " " + w4.getAsJsonObject("report")
                .get("chargeOrderIds").getAsString() + " " + w4.getAsJsonObject("report").getAsJsonArray("files").size());

        row(tabRows(main, 3, 3), 0).findViewById(R.id.tv_work_desktop).performClick();
        InstallationEquipmentActivity again = next(main, InstallationEquipmentActivity.class);
        idleUntil(() -> text(again.findViewById(R.id.et_installation_remark)).equals("充电测试正常"));
        assertEquals(2, ((GridView) again.findViewById(R.id.gv_addpic_ineq)).getAdapter().getCount());
        // Reopening the picker passes the saved ids as its "chargeOrderIds" extra.
        again.findViewById(R.id.tv_selectrecord_repair).performClick();
        assertEquals(charge, shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("chargeOrderIds"));
    }

    @Test
    public void repairWorkDesk() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.tab_rb_2).performClick();
        // Accepting w2 moves it into the second tab, which then lists four orders.
        row(tabRows(main, 1, 2), 0).findViewById(R.id.tv_order_taking).performClick(); // accept w2, pile d1
        row(tabRows(main, 2, 4), 0).findViewById(R.id.tv_work_desktop).performClick();
        RepairActivity desk = next(main, RepairActivity.class);
        // The wait lasts until the order detail has loaded. repairDeskBeforeItsDetail shows that
        // the order picker is not started without that detail.
        idleUntil(() -> !desk.getlDialog().isShowing());
        desk.findViewById(R.id.tv_selectorder_repair).performClick();
        SelectOrderActivity orders = chosen(desk, SelectOrderActivity.class);
        ListView lv = rows(orders, R.id.lv_site, 5); // the other orders of station s1
        assertEquals("工单号：XJ20240603001", text(row(lv, 0).findViewById(R.id.tv_name_site)));
        // Tick the first order, confirm, and hand the picker's result back to the desk. The first
        // row is w1, which is stored as otherWorkOrderIds.
        lv.performItemClick(null, 0, 0);
        orders.findViewById(R.id.btn_submit_site).performClick();
        back(desk, orders);
        String charge = chooseChargeOrder(desk);
        // Linked orders do not replace the work time, so its toast still comes first.
        desk.findViewById(R.id.btn_submit_repair).performClick();
        assertEquals("请选择工作时间", lastToast());
        pickTime(desk, R.id.tv_worktime_repair);
        ((EditText) desk.findViewById(R.id.et_workrecord_repair)).setText("更换2号枪读卡器");
        ((EditText) desk.findViewById(R.id.et_repair_remark)).setText("刷卡启动正常");
        pick(desk, R.id.gv_addpic_repair, "reader");
        submit(desk, R.id.btn_submit_repair);
        JsonObject report = backend.record("workOrders", "w2").getAsJsonObject("report");
        assertEquals("w1 " + charge, report.get("otherWorkOrderIds").getAsString() + " " + report.get("chargeOrderIds").getAsString());

        row(tabRows(main, 3, 3), 0).findViewById(R.id.tv_work_desktop).performClick();
        RepairActivity again = next(main, RepairActivity.class);
        idleUntil(() -> text(again.findViewById(R.id.et_repair_remark)).equals("刷卡启动正常"));
        assertEquals("更换2号枪读卡器", text(again.findViewById(R.id.et_workrecord_repair)));
        assertEquals(2, ((GridView) again.findViewById(R.id.gv_addpic_repair)).getAdapter().getCount());
        again.findViewById(R.id.tv_selectorder_repair).performClick();
        // The reopened desk passes the saved linked order ids back to the order picker.
        assertEquals("w1", shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("otherWorkOrderIds"));
    }

    // ---- helpers ----

    /** Confirms the date picker at the current minute and returns the time the field shows. */
    private static String pickTime(Activity desk, int field) {
        desk.findViewById(field).performClick();
        // The dialog's confirm button is found by its label in the dialog window's view tree.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        String time = text(desk.findViewById(field));
        // Seconds are always 00 in the shown time, because the picker works to the minute.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
        return time;
    }

    /** Taps submit (after the 800 ms, wall clock, that a second tap must wait) and waits for the desk to close. */
    private void submit(Activity desk, int button) throws Exception {
        Thread.sleep(850);
        desk.findViewById(button).performClick();
        // The desk finishes only once the submit has gone through, so waiting on isFinishing also
        // waits for the upload.
        idleUntil(desk::isFinishing);
    }

    /** Taps the add cell of a photo grid and picks one new image file. */
    private void pick(Activity a, int grid, String name) throws Exception {
        GridView gv = (GridView) a.findViewById(grid);
        // The old adapter is kept so that pickFile can tell when the grid has been given a new
        // one.
        ListAdapter before = gv.getAdapter();
        // The add cell is always the last position, count minus one.
        gv.performItemClick(null, before.getCount() - 1, 0);
        pickFile(a, name, gv, before);
    }

    /** Adds one photo to the first item of a checklist. */
    private void photo(Activity check, ListView items, String name) throws Exception {
        ListAdapter before = items.getAdapter();
        ((GridView) row(items, 0).findViewById(R.id.gv_pics_inspctinfo)).performItemClick(null, 0, 0);
        pickFile(check, name, items, before);
        // Two cells means the new photo plus the add cell.
        assertEquals(2, ((GridView) row(items, 0).findViewById(R.id.gv_pics_inspctinfo)).getAdapter().getCount());
    }

    /** Answers the picker with a small image file and waits until the screen has compressed it and set a new adapter. */
    private void pickFile(Activity a, String name, AdapterView<?> view, ListAdapter before) throws Exception {
        // The intent comes from the tap just made on the photo cell.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // A blank 40 by 30 RGB image is written with ImageIO, so the screen gets a real file it
        // can decode and compress.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getAbsolutePath());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        idleUntil(() -> {
            // The short wall-clock sleep on each check gives work that runs outside the main
            // looper time to finish.
            Thread.sleep(20);
            // An identity check, since the screen swaps in a new adapter rather than changing the
            // old one.
            return view.getAdapter() != before;
        });
    }

    /** Waits for the device list to show that many devices and returns the first device's row. */
    private ViewGroup firstDevice(ExpandableListView elv, int count) throws Exception {
        // The adapter is null until the device list has loaded, so it is checked before its group
        // count.
        idleUntil(() -> elv.getExpandableListAdapter() != null && elv.getExpandableListAdapter().getGroupCount() == count);
        // Group 0's view is built straight from the adapter with no convertView, so it reflects
        // current data whether or not the list has been laid out.
        return (ViewGroup) elv.getExpandableListAdapter().getGroupView(0, false, null, elv);
    }

    /**
     * Returns the first draft whose inspectId matches, or null. The callers dereference the result
     * directly, so a missing draft ends the test with a NullPointerException.
     */
    private static SaveWorkDataInfo draft(String inspectId) {
        for (SaveWorkDataInfo d : BaseConstants.getWorkDataList()) {
            if (d.getInspectId().equals(inspectId)) {
                return d;
            }
        }
        return null;
    }

    /** Builds the screen the activity started for a result. */
    private <T extends Activity> T chosen(Activity from, Class<T> cls) {
        request = shadowOf(from).getNextStartedActivityForResult().intent;
        // Checks that the desk started the expected screen before building it.
        assertEquals(cls.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(cls, request).setup().get();
    }

    /** Hands the finished screen's result back to the activity that started it. */
    private void back(Activity to, Activity from) {
        // A result is only read once the screen has finished, which happens after its confirm
        // button is tapped.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Ticks the first finished charging order in SelectChargeOrderActivity and returns its id. */
    private String chooseChargeOrder(Activity desk) throws Exception {
        desk.findViewById(R.id.tv_selectrecord_repair).performClick();
        SelectChargeOrderActivity select = chosen(desk, SelectChargeOrderActivity.class);
        ListView lv = (ListView) select.findViewById(R.id.lv_site);
        // The wait lasts until the picker has loaded at least one charging order.
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        lv.performItemClick(null, 0, 0);
        select.findViewById(R.id.btn_submit_site).performClick();
        back(desk, select);
        // The id is read from the picker's list after its result is handed back, so it is the
        // order that was ticked.
        return ((OrderInfo) lv.getAdapter().getItem(0)).getId();
    }

    @Test
    public void deviceListReloadAndChecklistRows() throws Exception {
        JsonObject db = db();
        // Clearing i2's old value means its options row has no last answer to show.
        db.getAsJsonArray("inspectItems").get(1).getAsJsonObject().addProperty("oldValue", ""); // i2, options
        JsonArray d1p1 = db.getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonArray("parts").get(0)
                .getAsJsonObject().getAsJsonArray("items");
        // d1p1 starts with the options item i2 and then the value item i3. Removing i3, appending
        // eight i1 yes/no items and then i3 again gives ten rows, with the value row last.
        d1p1.remove(1);
        for (int i = 0; i < 8; i++) {
            d1p1.add("i1");
        }
        d1p1.add("i3"); // the value row below the screen's end
        login();

        // a saved checklist's broadcast reloads the device list (its first device open), laid out meanwhile
        InspectDeviceActivity devices = Robolectric.buildActivity(InspectDeviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InspectDeviceActivity.class).putExtra("id", "w5")).setup().get();
        ExpandableListView elv = (ExpandableListView) devices.findViewById(R.id.elv_device);
        firstDevice(elv, 3);
        // The first group is expanded so that the reload happens while its children are shown.
        elv.expandGroup(0);
        Intent saved = new Intent("com.belrimex.chargingOperation.InspectInfo");
        // The saved checklist's broadcast is delivered by calling each registered receiver for
        // that action directly, rather than through sendBroadcast.
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(saved)) {
            r.onReceive(devices, saved);
        }
        // The list is measured and laid out at its current size before the reload completes. The
        // next firstDevice then checks that all three devices come back.
        elv.measure(View.MeasureSpec.makeMeasureSpec(elv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(elv.getHeight(), View.MeasureSpec.EXACTLY));
        elv.layout(elv.getLeft(), elv.getTop(), elv.getRight(), elv.getBottom());
        firstDevice(elv, 3);

        // an option chosen where there is no last value stays when its row is drawn again
        InspectInfoActivity check = Robolectric.buildActivity(InspectInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InspectInfoActivity.class).putExtra("workOrderId", "w5").putExtra("qcDeviceId", "d1p1")).setup().get();
        ListView items = rows(check, R.id.lv_inspect, 10);
        row(items, 0).findViewById(R.id.tv_select_inspctinfo).performClick();
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) wheel.getContentView().findViewById(R.id.wv_option)).setCurrentItem(2);
        wheel.getContentView().findViewById(R.id.tv_select).performClick();
        assertEquals("故障", text(row(items, 0).findViewById(R.id.tv_select_inspctinfo)));
        // saving with the value row never shown keeps its last value
        check.findViewById(R.id.btn_save).performClick();
        idleUntil(check::isFinishing);
        // i3's row was never drawn, yet its draft keeps the seeded last value 520 rather than
        // coming out empty.
        assertEquals("o5 520", draft("i2").getOinspectOptionId() + " " + draft("i3").getReportData());
    }

    @Test
    public void repairDeskBeforeItsDetail() throws Exception {
        login();
        // w0 has no order, so the detail request ends in the not-found toast.
        RepairActivity desk = Robolectric.buildActivity(RepairActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RepairActivity.class).putExtra("id", "w0")).setup().get();
        idleUntil(() -> !desk.getlDialog().isShowing());
        assertEquals("工单不存在", lastToast());
        shadowOf(desk).clearNextStartedActivities(); // the permission request
        desk.findViewById(R.id.tv_selectorder_repair).performClick();
        // Without the detail, tapping the order picker starts nothing.
        assertNull(shadowOf(desk).getNextStartedActivityForResult());
    }

    @Test
    public void linkedOrderListsLoadAFailedPageAgain() throws Exception {
        copies("workOrders", 0, 7); // w1 of station s1: 12 other orders for w2
        copies("chargeOrders", 1, 10); // co2: 13 finished charging orders of u1
        login();
        // The order picker is opened for w2 with no linked orders yet.
        Intent intent = new Intent().putExtra("workOrderId", "w2").putExtra("otherWorkOrderIds", "");
        SelectOrderActivity orders = Robolectric.buildActivity(SelectOrderActivity.class, intent).setup().get();
        // The first page lists ten of w1's twelve other orders, and twelve rows are expected once
        // the failed page is loaded again.
        loadMoreAfterFailure(rows(orders, R.id.lv_site, 10), 12);
        SelectChargeOrderActivity charges = Robolectric.buildActivity(SelectChargeOrderActivity.class,
                new Intent().putExtra("chargeOrderIds", "")).setup().get();
        // The charging order picker likewise ends with all 13 finished orders.
        loadMoreAfterFailure(rows(charges, R.id.lv_site, 10), 13);
    }
}
