/*
 * Tests the order history tabs, the charging progress screen, and the immediate and booked
 * charging screens against the backend's seed orders and piles. Most tests log in, open the order
 * history from the My tab, and pick tab lists by their fragment's index argument: 2 for charging,
 * 3 for finished, 0 for bookings. Charging screens are reached either through a work desk's popup,
 * the capture screen and a QR frame, or opened directly with the code extra, as the capture screen
 * would. Assertions check what the screens show and, through fields and backend.record, the orders
 * the backend stored.
 */
package com.belrimex.chargingOperation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.base.ApiConfig;
import com.belrimex.base.LocalData;
import com.belrimex.bean.UserInfo;
import com.belrimex.chargingOperation.WorkDesktop.InstallationEquipmentActivity;
import com.belrimex.chargingOperation.WorkDesktop.RepairActivity;
import com.belrimex.fragment.OrderListFragment;
import com.belrimex.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charging orders, start charging and booking from a work desk's scan. */
@Config(qualifiers = "h1200dp") // the order rows all on screen
public class ChargingTest extends AppTestBase {

    /**
     * JUnit runs this after the base class's setup, so the application it grants to is already
     * this test's.
     */
    @Before
    public void grant() {
        // granted up front, so no permission request comes between the screens a test follows
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE);
    }

    @Test
    public void chargingOrdersProgressStopCallAndDelete() throws Exception {
        MainActivity main = login();
        OrderActivity orders = orders(main);
        // Tab 2 lists charging orders and tab 3 finished ones; both fill from the backend
        // asynchronously, so their sizes are waited for.
        ListView charging = list(orders, 2), finished = list(orders, 3);
        waitCount(charging, 1);
        waitCount(finished, 3);
        // getChildAt reads the laid-out row, which waitCount made sure exists.
        View row = charging.getChildAt(0);
        assertEquals("订单号：CD202406030001", text(row, R.id.tv_number_order));

        // the phone number asks, then calls
        row.findViewById(R.id.tv_phone_order).performClick();
        assertEquals("确定要拨打该电话吗？", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_notice_content));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_notice_confirm).performClick();
        // The call intent is started from the order screen, not from the dialog.
        Intent call = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001001", call.getDataString());

        // the charging order: progress polled every 5 s, then stopped
        charging.performItemClick(row, 0, 0);
        // Keeps the controller, not just the activity, so the screen can be paused, resumed and
        // destroyed below.
        ActivityController<ChargeScheduleActivity> schedule = nextController(orders, ChargeScheduleActivity.class);
        TextView energy = (TextView) schedule.get().findViewById(R.id.tv_electric_quantity);
        // Waits for the first reading, whose text ends with the unit kw.
        idleUntil(() -> energy.getText().toString().endsWith("kw"));
        assertEquals("需求电压：", text(schedule.get(), R.id.tv_voltage_key));
        String first = energy.getText().toString();
        // Passes only when a later poll changes the reading.
        idleUntil(() -> !energy.getText().toString().equals(first));
        schedule.pause().resume(); // polling goes on after a return to the screen
        String second = energy.getText().toString();
        // A further change after resume shows that polling was restarted.
        idleUntil(() -> !energy.getText().toString().equals(second));
        schedule.get().findViewById(R.id.btn_end).performClick();
        ChargedActivity charged = next(schedule.get(), ChargedActivity.class);
        // Ends the progress screen's lifecycle once the finished screen is open.
        schedule.pause().stop().destroy();
        waitText(charged, R.id.tv_reason_charg, "用户主动结束");
        // Stopping set order co1 to state 3 in the backend. The lists then show four finished rows
        // with co1 on top, and no adapter is left on the charging list.
        assertEquals("3", backend.record("chargeOrders", "co1").get("state").getAsString());
        waitCount(finished, 4);
        assertEquals("订单号：CD202406030001", text(finished.getChildAt(0), R.id.tv_number_order));
        assertNull(charging.getAdapter());

        // a finished order opens its details; delete asks first
        finished.performItemClick(finished.getChildAt(1), 1, 0);
        ChargedActivity done = next(orders, ChargedActivity.class);
        waitText(done, R.id.tv_num_charg, "20.00度");
        assertEquals("30.00元", text(done, R.id.tv_money_charg));
        // The delete control on the same row. Cancelling the dialog must leave co2 in the backend;
        // confirming removes it and brings the list back to three rows.
        finished.getChildAt(1).findViewById(R.id.tv_del_order).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_notice_cancel).performClick();
        assertNotNull(backend.record("chargeOrders", "co2"));
        finished.getChildAt(1).findViewById(R.id.tv_del_order).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_notice_confirm).performClick();
        waitCount(finished, 3);
        assertEquals("删除成功", lastToast());
        assertNull(backend.record("chargeOrders", "co2"));
    }

    @Test
    public void finishedRowsByStateAndLostTokenGoesToLogin() throws Exception {
        MainActivity main = login();
        OrderActivity orders = orders(main);
        ListView finished = list(orders, 3);
        waitCount(finished, 3);
        // Row 1 is a completed order and row 2 an expired booking. The completed row shows its
        // charge time and money; the expired one shows its booking time and no money.
        View done = finished.getChildAt(1), expired = finished.getChildAt(2);
        assertEquals("车辆类型：大型车", text(done, R.id.tv_type_order));
        assertTrue(text(done, R.id.tv_time_order).startsWith("充电时间："));
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_money_order).getVisibility());
        assertEquals("预约时间：2024-05-20 08:00:00", text(expired, R.id.tv_time_order));
        assertEquals(View.GONE, expired.findViewById(R.id.tv_money_order).getVisibility());

        // Replaces the stored member token with one the backend refuses, so the next request from
        // the order screen fails authentication.
        UserInfo user = LocalData.getInstance().getUserInfo();
        user.setMemberToken("member-stale");
        LocalData.getInstance().setUserInfo(user);
        // A new order screen is opened and must start the login screen itself.
        next(orders(main), LoginActivity.class);
    }

    @Test
    public void startChargingAfterScanShowsOnChargingTab() throws Exception {
        MainActivity main = login();
        // Opens installation desk w4, takes its scan-to-charge button and scans the pile code,
        // which ends on the immediate charging screen.
        ImmediateChargingActivity start = fromDesk(InstallationEquipmentActivity.class, "w4",
                R.id.btn_scan_charging, ImmediateChargingActivity.class, "3201020000022");
        waitText(start, R.id.tv_zgdy, "电桩类型：交流");
        assertEquals("功率：7kw", text(start, R.id.tv_power));
        // Position 0 is the first gun on the pile.
        gun(start, 0).performClick();
        start.findViewById(R.id.rb_small_cx).performClick();
        mode(start, 3); // 时间, in minutes
        ((EditText) start.findViewById(R.id.et_charging_mode)).setText("30");
        // 30 minutes are stored as 1800 seconds (30 × 60) in chargeParam, with time mode 3 and car
        // type 1 from the small-car button.
        start.findViewById(R.id.btn_submit).performClick();
        // The screen finishes itself after a successful submit, so the wait is for that rather
        // than for a toast.
        idleUntil(start::isFinishing);
        // co101 is the order the backend created for this start; fields lists its values in key
        // order.
        assertEquals("[g3, 2, 1, 3, 1800]", fields("co101", "gunId,state,carType,chargeType,chargeParam"));

        // The charging tab of a new order screen now holds the seed's charging order and the new
        // one, with the new one first.
        ListView charging = list(orders(main), 2);
        waitCount(charging, 2);
        assertEquals("桩号：2号交流桩      枪号：1枪", text(charging.getChildAt(0), R.id.tv_zhqh_order));
        assertEquals("充电方式：时间", text(charging.getChildAt(0), R.id.tv_mode_order));
    }

    @Test
    public void scannedGunStatesAndSubmitChecks() throws Exception {
        login();
        // a gun code lists only that gun, picked when it is free
        ImmediateChargingActivity start = dcPile("320102000001102");
        // A gun's code narrows the grid to that single gun.
        assertEquals(1, ((GridView) start.findViewById(R.id.gv_qiang)).getAdapter().getCount());
        assertEquals("2枪", text(gun(start, 0), R.id.tv_qiang));
        start.findViewById(R.id.btn_submit).performClick();
        // The checks run in a fixed order, gun then mode then value: the busy pile below gets the
        // gun toast although its mode is missing too, and here the mode toast comes although the
        // amount is also empty.
        assertEquals("请选择充电方式", lastToast());
        mode(start, 2); // 金额
        // Mode 2 (amount) switches the input to decimal numbers.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                ((EditText) start.findViewById(R.id.et_charging_mode)).getInputType());
        start.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入金额", lastToast());

        // a charging gun is refused
        ImmediateChargingActivity busy = dcPile("320102000001101");
        // Opening the screen on a charging gun shows the toast at once and leaves the gun
        // unpicked.
        assertEquals("该枪充电中", lastToast());
        busy.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择枪号", lastToast());

        // offline and faulty guns cannot be picked
        gun(dcPile("3201150000026"), 0).performClick();
        assertEquals("该枪离线中", lastToast());
        gun(dcPile("3201150000014"), 1).performClick();
        assertEquals("该枪故障中", lastToast());
    }

    @Test
    public void bookChargeFromDeskSendsTheTimeInSeconds() throws Exception {
        login();
        // Repair desk w2 with its booking button leads to the booking screen for the same pile.
        ReservationChargingActivity book = fromDesk(RepairActivity.class, "w2",
                R.id.btn_reservation_charging, ReservationChargingActivity.class, "3201020000022");
        waitText(book, R.id.tv_zgdy, "电桩类型：交流");
        gun(book, 0).performClick();
        mode(book, 3); // 时间, in minutes
        ((EditText) book.findViewById(R.id.et_charging_mode)).setText("45.5");
        // 45.5 minutes become 2730 seconds (45.5 × 60), so the value is not rounded to whole
        // minutes first.
        book.findViewById(R.id.btn_submit).performClick();
        idleUntil(book::isFinishing);
        assertEquals("预约成功", lastToast());
        // The booking is stored with state 0, where the started charge above got 2.
        assertEquals("[0, g3, 3, 2730]", fields("co101", "state,gunId,chargeType,chargeParam"));
    }

    // ---- helpers ----

    /** My tab -> 历史订单. */
    private OrderActivity orders(MainActivity main) throws Exception {
        // tab_rb_3 is the My tab; the idle lets its fragment show before its order-history entry
        // is clicked.
        main.findViewById(R.id.tab_rb_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_lsbh).performClick();
        return next(main, OrderActivity.class);
    }

    private ListView list(OrderActivity orders, int state) {
        // Runs pending work so the tab fragments and their views exist before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            // Each tab fragment carries its state in the index argument; the first match's list is
            // returned.
            if (f instanceof OrderListFragment && f.getArguments().getInt("index") == state) {
                return (ListView) f.getView().findViewById(R.id.lv_orderList);
            }
        }
        throw new AssertionError("no tab " + state);
    }

    /** A work desk's 充电测试, a button of its popup, then a camera frame showing the pile's code. */
    private <T extends Activity> T fromDesk(Class<? extends Activity> desk, String id, int button, Class<T> cls,
            String code) throws Exception {
        // The desk screen gets the record id as its id extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), desk).putExtra("id", id);
        Activity from = Robolectric.buildActivity(desk, intent).setup().get();
        from.findViewById(R.id.titlebar_right).performClick();
        // The popup is the latest one the application showed; button chooses which charging screen
        // the scan leads to.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        CaptureActivity capture = next(from, CaptureActivity.class);
        // A real QR frame goes through the capture screen's decoding, which then starts the screen
        // of class cls.
        showCode(capture, code);
        return next(capture, cls);
    }

    /** Opens the screen as CaptureActivity does after a scan. */
    private <T extends Activity> T scanned(Class<T> cls, String code) {
        // Skips the camera: the pile code goes straight into the code extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("code", code);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private ImmediateChargingActivity dcPile(String code) throws Exception {
        ImmediateChargingActivity start = scanned(ImmediateChargingActivity.class, code);
        // Waits for a DC pile's type text, so the pile's data and guns are loaded before a test
        // touches them; an AC pile would fail here.
        waitText(start, R.id.tv_zgdy, "电桩类型：直流");
        return start;
    }

    /** Fields of a stored charging order. */
    private String fields(String id, String keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys.split(",")) {
            // Values are read as strings, and List.toString joins them as [a, b, ...], the form
            // the tests compare with.
            values.add(backend.record("chargeOrders", id).get(key).getAsString());
        }
        return values.toString();
    }

    private View gun(Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The on-screen child at that position, which exists once the idle has let layout run.
        return ((GridView) activity.findViewById(R.id.gv_qiang)).getChildAt(position);
    }

    /** Picks a row of the charging-mode wheel and confirms it. */
    private void mode(Activity activity, int position) {
        activity.findViewById(R.id.tv_charging_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The wheel popup is the newest window added to WindowManagerGlobal, so it is taken from
        // the end of the list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View popup = windows.get(windows.size() - 1);
        ((WheelView) popup.findViewById(R.id.wv_option)).setCurrentItem(position);
        popup.findViewById(R.id.tv_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) throws Exception {
        Intent[] started = new Intent[1];
        // The same wait as next, but the controller is returned so the caller drives the
        // lifecycle.
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup();
    }

    private void waitCount(ListView lv, int count) throws Exception {
        // Besides the adapter count, at least min(count, 2) rows must be laid out so tests can
        // read the first children: count 3 needs two children, count 1 needs one, count 0 needs
        // none.
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() >= Math.min(count, 2));
    }

    private void waitText(Activity activity, int id, String expected) throws Exception {
        // Waits until the text matches exactly, for at most idleUntil's ten seconds.
        idleUntil(() -> expected.equals(text(activity, id)));
    }

    @Test
    public void repliesAfterTheListIsGone() throws Exception {
        MainActivity main = login();
        OrderActivity orders = orders(main);
        // a list gone before its orders come, then bookings cancelled or started as their list goes
        OrderListFragment gone = OrderListFragment.newInstance(3);
        orders.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gone).commitNow();
        orders.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
        ApiConfig.url1 = "http://127.0.0.1:1/"; // and one whose request fails
        // Only url1 is redirected; the test relies on this list's request going there to fail.
        OrderListFragment failed = OrderListFragment.newInstance(3);
        orders.getSupportFragmentManager().beginTransaction().add(android.R.id.content, failed).commitNow();
        orders.getSupportFragmentManager().beginTransaction().remove(failed).commitNow();
        // The failure toast shows that the failed request was handled while its fragment was gone.
        idleUntil(() -> "网络请求失败".equals(lastToast()));
        ApiConfig.url1 = backend.getUrl();
        String[] done = {"取消成功", "操作成功"};
        int[] buttons = {R.id.tv_cancel_reservationt, R.id.tv_start_charging};
        for (int i = 0; i < 2; i++) {
            // Each pass books gun g3 directly over HTTP with the logged-in token and 2700 seconds
            // of time mode. A new bookings list then cancels the booking on the first pass and
            // starts it on the second.
            new OkHttpClient().newCall(new Request.Builder().url(backend.getUrl() + "api/chargeStation/userReserve")
                    .post(new FormBody.Builder().add("token", LocalData.getInstance().getUserInfo().getMemberToken())
                            .add("id", "d2").add("poleGunId", "g3").add("carType", "1").add("chargeType", "3")
                            .add("chargeParam", "2700").build()).build()).execute().close();
            OrderListFragment booked = OrderListFragment.newInstance(0); // the bookings tab
            orders.getSupportFragmentManager().beginTransaction().add(android.R.id.content, booked).commitNow();
            // Waits for the single booking; the one from the first pass has been cancelled by
            // then.
            ListView lv = rows((ListView) booked.getView().findViewById(R.id.lv_orderList), 1);
            row(lv, 0).findViewById(buttons[i]).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_notice_confirm).performClick();
            // The list is removed before the reply arrives, and the toast awaited below shows the
            // reply was still handled.
            orders.getSupportFragmentManager().beginTransaction().remove(booked).commitNow();
            String toast = done[i];
            idleUntil(() -> toast.equals(lastToast()));
        }
        // The first booking became co101 and was cancelled (-2); the second, co102, was started
        // (2) and shows on the charging tab beside the seed order.
        assertEquals("-2", backend.record("chargeOrders", "co101").get("state").getAsString());
        assertEquals("2", backend.record("chargeOrders", "co102").get("state").getAsString());
        waitCount(list(orders, 2), 2);
    }

    @Test
    public void finishedTabShowsItsOrdersAgainWhenItsViewIsRebuilt() throws Exception {
        OrderActivity orders = orders(login());
        waitCount(list(orders, 3), 3);
        // The finished tab is the fragment created with index 3.
        Fragment finished = orders.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("index") == 3).findFirst().get();
        // Detaching and attaching again destroys and rebuilds the fragment's view while the
        // fragment itself stays, and the rebuilt list must show its rows again.
        orders.getSupportFragmentManager().beginTransaction().detach(finished).commitNow();
        orders.getSupportFragmentManager().beginTransaction().attach(finished).commitNow();
        waitCount(list(orders, 3), 3);
        // a stopped charge reloads the lists once
        orders.sendBroadcast(new Intent("com.belrimex.chargingOperation.orderlist"));
        shadowOf(Looper.getMainLooper()).idle();
        // Half a second of real time lets the reload's requests be answered; the count must still
        // be 3 afterwards, so the reload adds no rows a second time.
        Thread.sleep(500);
        waitCount(list(orders, 3), 3);
    }
}
