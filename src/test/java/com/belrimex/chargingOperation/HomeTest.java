/*
 * Robolectric tests drive the Home tab of the main screen through its views and check what it
 * shows against the stub backend in the inherited backend field. Some tests read that backend's
 * records, and reseed replaces them. Each test logs in first, then clicks tabs, radios, counters
 * and list rows, answers the app's notice dialogs, and calls idleUntil until the asynchronous
 * replies have reached the views. Work-state changes are followed across the Home radios and the
 * My tab's switch, which must agree after every round trip. The helpers at the end read the state
 * icon, answer the popup and dialogs, check started intents and restart the backend with extra
 * records.
 */
package com.belrimex.chargingOperation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrimex.base.BaseConstants;
import com.belrimex.chargingOperation.WorkDesktop.InspectionInfoActivity;
import com.belrimex.chargingOperation.WorkDesktop.InstallationEquipmentActivity;
import com.belrimex.chargingOperation.WorkDesktop.InstallationStationActivity;
import com.belrimex.chargingOperation.WorkDesktop.RepairActivity;
import com.belrimex.chargingOperation.WorkOrder.InspectionActivity;
import com.belrimex.chargingOperation.WorkOrder.InstallDeviceActivity;
import com.belrimex.chargingOperation.WorkOrder.InstallStationActivity;
import com.belrimex.chargingOperation.WorkOrder.RepairDetailActivity;
import com.belrimex.fragment.HomeFragment;
import com.belrimex.fragment.MyFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab: work state, counters, pending orders, messages, search, attendance. */
public class HomeTest extends AppTestBase {

    @Test
    public void workStateFromHomeRadiosAndMySwitch() throws Exception {
        // A location fix is given before login so the off-work change below can be sent; without a
        // fix the app only toasts that no position was found, as the next tests show.
        fix(32.0076, 118.7949);
        final MainActivity main = login();
        final TextView state = main.findViewById(R.id.tv_state_work);
        final ListView records = main.findViewById(R.id.lv_cardrecord);
        // The seeded records put this user on work, so Home settles on the on-work label with two
        // attendance rows before anything is clicked.
        idleUntil(() -> "上班啦！".equals(state.getText().toString()));
        assertEquals(2, records.getAdapter().getCount());

        // Clicking the radio only opens the confirm dialog; the state changes after confirm()
        // presses its confirm button and the server answers.
        main.findViewById(R.id.tab_rg_gooffwork).performClick();
        confirm("您确定下班吗？");
        idleUntil(() -> "下班啦！".equals(state.getText().toString()));
        // The state icon is checked by the resource id its background drawable was created from,
        // which is read by icon().
        assertEquals(R.mipmap.xb, icon(main));
        // The new record is listed first and pushes the earlier on-work record down to row 1.
        View first = row(records, 0);
        assertEquals("下班", text(first, R.id.tv_status_postrecord));
        // The record carries the fixed coordinates printed with six decimals, so 32.0076 shows as
        // 32.007600.
        assertEquals("位置32.007600,118.794900", text(first, R.id.tv_address_postrecord));
        assertEquals("上班", text(row(records, 1), R.id.tv_status_postrecord));
        // The duration restarts at the change; the pattern accepts 1 to 9 seconds, so it has
        // ticked at least once but not run on from the old state.
        idleUntil(() -> text(main, R.id.tv_time_work).matches("下班持续时间：00:00:0[1-9]"));

        // My tab: the switch's popup, then its confirm dialog
        main.findViewById(R.id.tab_rb_3).performClick();
        // The My tab's view is taken only after the tab click, so the fragment is attached when
        // its switch label is read.
        final View my = tab(main, MyFragment.class);
        idleUntil(() -> "下班".equals(text(my, R.id.tv_switch)));
        my.findViewById(R.id.ll_switch).performClick();
        // Row 2 of the popup is the on-duty choice, as the confirm question shows; row 1 is
        // off-work (see stateChangeNeedsConfirmAndLocationFix).
        pick(2);
        confirm("您确定值班吗？");
        idleUntil(() -> "值班".equals(text(my, R.id.tv_switch)));

        // Returning to Home must reload the state set on the My tab, so radio, label, icon and
        // newest record all show on-duty.
        main.findViewById(R.id.tab_rb_1).performClick();
        idleUntil(() -> "值班".equals(state.getText().toString()));
        assertTrue(((RadioButton) main.findViewById(R.id.tab_rg_beonduty)).isChecked());
        assertEquals(R.mipmap.zb, icon(main));
        assertEquals("值班", text(row(records, 0), R.id.tv_status_postrecord));
    }

    @Test
    public void userWithoutRecordsIsOffWorkWithoutBeingAsked() throws Exception {
        // A second seeded user with no attendance records.
        final MainActivity main = login("YW002", "654321");
        // With no records the radio falls back to off-work on its own.
        idleUntil(() -> ((RadioButton) main.findViewById(R.id.tab_rg_gooffwork)).isChecked());
        assertEquals("下班啦！", text(main, R.id.tv_state_work));
        // No dialog proves the fallback does not go through the confirm path that a user's click
        // takes.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void stateChangeNeedsConfirmAndLocationFix() throws Exception {
        // Location is permitted but no fix is ever given, so locating runs without a position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final MainActivity main = login();
        idleUntil(() -> "上班啦！".equals(text(main, R.id.tv_state_work)));
        // cancel puts the radio back on the confirmed state
        main.findViewById(R.id.tab_rg_beonduty).performClick();
        // Cancelling must put the radio back on the state that was last confirmed.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_notice_cancel).performClick();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_rg_gotowork)).isChecked());
        // no location fix yet, so nothing is sent
        main.findViewById(R.id.tab_rg_gooffwork).performClick();
        confirm("您确定下班吗？");
        // Without a fix the change is refused with a toast, and nothing is sent.
        assertEquals("没有获取到您的当前位置，请打开定位重新获取", lastToast());
        main.findViewById(R.id.tab_rb_3).performClick();
        final View my = tab(main, MyFragment.class);
        idleUntil(() -> "上班".equals(text(my, R.id.tv_switch)));
        // The My tab's switch follows the same rule: the picked row 1 is refused for the same
        // reason.
        my.findViewById(R.id.ll_switch).performClick();
        pick(1);
        confirm("您确定下班吗？");
        assertEquals("没有获取到您的当前位置，请打开定位重新获取", lastToast());
        // The label stays on the old state after the refusal.
        assertEquals("上班", text(my, R.id.tv_switch));
    }

    @Test
    public void countersOpenWorkOrderTabOnTheirSubTab() throws Exception {
        final MainActivity main = login();
        // Waiting on one counter is enough for the rest, since the other two are asserted without
        // waiting.
        idleUntil(() -> "3".equals(text(main, R.id.tv_num_clz)));
        assertEquals("2", text(main, R.id.tv_num_djs));
        assertEquals("2", text(main, R.id.tv_num_dxd));
        // The counters are listed in sub-tab order, so the counter at index i must open sub-tab i.
        int[] counters = {R.id.ll_djs, R.id.ll_clz, R.id.ll_dxd};
        for (int i = 0; i < counters.length; i++) {
            // The shared static is reset each round, so the sub-tab checked below can only come
            // from this click and not from a value left by the previous round.
            BaseConstants.index = 0;
            // The first round finishes main, so later rounds click on a freshly built main screen.
            MainActivity from = i == 0 ? main : Robolectric.buildActivity(MainActivity.class).setup().get();
            from.findViewById(counters[i]).performClick();
            // A counter opens a new main screen and finishes the one it was clicked on.
            MainActivity to = next(from, MainActivity.class);
            assertTrue(from.isFinishing());
            assertTrue(((RadioButton) to.findViewById(R.id.tab_rb_2)).isChecked());
            // Counter i opens the Work Order tab on sub-tab i.
            assertEquals(i, ((ViewPager) to.findViewById(R.id.vp)).getCurrentItem());
        }
    }

    @Test
    public void pendingOrdersAcceptAndRefuseWithReason() throws Exception {
        MainActivity main = login();
        final ListView orders = main.findViewById(R.id.mlv_workorder);
        // Home lists only pending orders: two in the seed, the newer w2 first.
        rows(orders, 2);
        View w2 = row(orders, 0);
        assertEquals("WX20240603002", text(w2, R.id.tv_number_workorder));
        assertEquals("待接收", text(w2, R.id.tv_status_workorder));

        w2.findViewById(R.id.tv_order_refusal).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("  ");
        dialog.findViewById(R.id.btn_reason).performClick();
        assertEquals("请输入拒单原因", lastToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("不在服务区域");
        dialog.findViewById(R.id.btn_reason).performClick();
        idleUntil(() -> "拒单成功".equals(lastToast()));
        // The refusal is stored on the backend as state "-2" with the typed reason.
        assertEquals("-2", field("w2", "state"));
        assertEquals("不在服务区域", field("w2", "refuseReason"));

        // The refused order leaves the pending list, so w1 is now the only row.
        idleUntil(() -> orders.getAdapter().getCount() == 1);
        row(orders, 0).findViewById(R.id.tv_order_taking).performClick();
        idleUntil(() -> "接单成功".equals(lastToast()));
        // Accepting stores state "2" on the backend.
        assertEquals("2", field("w1", "state"));
        // When no pending order is left, the list's adapter is cleared to null rather than set to
        // an empty one.
        idleUntil(() -> orders.getAdapter() == null);
    }

    @Test
    public void rowsAndWorkDeskOpenTheScreenOfTheirType() throws Exception {
        MainActivity main = login();
        final ListView orders = main.findViewById(R.id.mlv_workorder);
        rows(orders, 2);
        // A row opens the detail screen of its order type, passing the order id as the "id" extra.
        orders.performItemClick(null, 0, 0);
        assertStarts(main, RepairDetailActivity.class, "w2");
        orders.performItemClick(null, 1, 1);
        assertStarts(main, InspectionActivity.class, "w1");

        // Home lists only pending orders, which have no work-desk button: search shows the others
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("2024");
        final ListView lv = search.findViewById(R.id.lv_search);
        // Nine orders match the search text, in the order given below.
        rows(lv, 9);
        // newest first: w2 w1 w5 w4 w3 w6 w8 w9 w7
        Object[][] rows = {{3, "w4", InstallDeviceActivity.class, InstallationEquipmentActivity.class},
                {4, "w3", InstallStationActivity.class, InstallationStationActivity.class},
                {5, "w6", RepairDetailActivity.class, RepairActivity.class},
                {2, "w5", InspectionActivity.class, InspectionInfoActivity.class}};
        // Each entry holds the row index, the order id, the detail screen the row opens, and the
        // screen that the row's work-desk button opens.
        for (Object[] r : rows) {
            int i = (Integer) r[0];
            lv.performItemClick(null, i, i);
            assertStarts(search, (Class<?>) r[2], (String) r[1]);
            View row = row(lv, i);
            // These orders are not pending, so their rows show the work-desk button.
            assertEquals(View.VISIBLE, row.findViewById(R.id.tv_work_desktop).getVisibility());
            row.findViewById(R.id.tv_work_desktop).performClick();
            assertStarts(search, (Class<?>) r[3], (String) r[1]);
        }
    }

    /**
     * The tall screen lets all ten rows of a page be laid out at once, so rows can be read by
     * position.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void messagesRefreshAndLoadMore() throws Exception {
        // Nine extra messages plus the three seeded make twelve, more than the ten-row first page.
        String[] extra = new String[9];
        for (int i = 0; i < extra.length; i++) {
            // Message i is dated day i+1 of a month before the seeded ones, so the extras sort
            // after them and 旧消息0, the oldest, comes last.
            extra[i] = "{\"userId\":\"u1\",\"title\":\"工单通知\",\"content\":\"旧消息" + i
                    + "\",\"createTime\":\"2024-05-0" + (i + 1) + " 09:00:00\"}";
        }
        // The backend is restarted with the extras before login, so the app talks to the reseeded
        // server from its first request.
        reseed("messages", extra);
        MainActivity main = login();
        main.findViewById(R.id.iv_news).performClick();
        NewsActivity news = next(main, NewsActivity.class);
        final ListView lv = news.findViewById(R.id.lv1);
        rows(lv, 10);
        assertEquals("系统公告", text(row(lv, 1), R.id.tv_type_news));
        View refresh = news.findViewById(R.id.refreshLayout);
        // A negative pull loads more: the last two messages arrive, making twelve rows.
        pull(refresh, -1000);
        idleUntil(() -> lv.getAdapter().getCount() == 12);
        assertEquals("旧消息0", text(row(lv, 11), R.id.tv_content_news));
        pull(refresh, -1000);
        // Nothing is left after twelve, so a further load-more only toasts.
        idleUntil(() -> "无更多数据".equals(lastToast()));
        // A positive pull refreshes and goes back to the first page of ten.
        pull(refresh, 1000);
        rows(lv, 10);
    }

    @Test
    public void searchFollowsTheTypedText() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.ll_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        final EditText et = search.findViewById(R.id.et_search);
        final ListView lv = search.findViewById(R.id.lv_search);
        // Each append narrows the matches: 4, then 2, then 1, then none.
        et.append("WX");
        rows(lv, 4);
        et.append("2024052");
        rows(lv, 2);
        et.append("8");
        rows(lv, 1);
        assertEquals("WX20240528008", text(row(lv, 0), R.id.tv_number_workorder));
        et.append("X");
        // No match shows the no-data view and clears the adapter.
        idleUntil(() -> search.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertNull(lv.getAdapter());
        // Clearing the text must not list every order again, so the adapter stays null.
        search.findViewById(R.id.iv_del).performClick();
        assertEquals("", et.getText().toString());
        assertNull(lv.getAdapter());
    }

    @Test
    public void attendanceRecords() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.tv_cardrecord_more).performClick();
        PostRecordActivity records = next(main, PostRecordActivity.class);
        final ListView lv = records.findViewById(R.id.lv);
        rows(lv, 2);
        View first = row(lv, 0);
        assertEquals("上班", text(first, R.id.tv_status_postrecord));
        // A seeded record with an address shows that address, not the coordinates.
        assertEquals("位置江苏省南京市鼓楼区中山北路88号", text(first, R.id.tv_address_postrecord));
        assertEquals("下班", text(row(lv, 1), R.id.tv_status_postrecord));
        pull(records.findViewById(R.id.refreshLayout), -1000);
        // Only two records exist, so loading more reports that there is no more data.
        assertEquals("无更多数据", lastToast());
    }

    // ---- helpers ----

    private static int icon(MainActivity main) {
        // Compares by resource id, which works because the drawable was created from a resource.
        return shadowOf(main.findViewById(R.id.iv_state_work).getBackground()).getCreatedFromResId();
    }

    /** Picks a row of the My tab's work-state popup. */
    private static void pick(int position) {
        // The popup is the latest one shown in the application, so pick() must follow the switch
        // click that opened it.
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) list.findViewById(R.id.lv_content)).performItemClick(null, position, position);
    }

    /**
     * Checks the question first, so a dialog left over from an earlier step cannot be confirmed by
     * mistake.
     */
    private void confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, text(dialog, R.id.tv_notice_content));
        dialog.findViewById(R.id.tv_notice_confirm).performClick();
    }

    static void assertStarts(Activity from, Class<?> cls, String id) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
    }

    private String field(String order, String key) {
        // Reads a work-order field from the backend as a string, so states compare as "2" or "-2".
        return backend.record("workOrders", order).get(key).getAsString();
    }

    /** Restarts the backend with the seed plus these records added to one collection. */
    private void reseed(String collection, String... records) throws Exception {
        // The seed file is read relative to the working directory and parsed as a JSON object
        // keyed by collection.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String r : records) {
            // Each record is appended to the named collection's array; reseed expects that
            // collection to be an array already in the seed.
            seed.getAsJsonArray(collection).add(JsonParser.parseString(r));
        }
        // The merged seed goes to a temp file that is removed when the JVM exits.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old backend is stopped before the new one starts.
        backend.stop();
        // The seed path is passed only through this property and is cleared in finally, so later
        // starts and tests use the default seed even if this start fails.
        System.setProperty("backend.seed", file.getPath());
        try {
            backend = Backend.start();
        } finally {
            System.clearProperty("backend.seed");
        }
        // Both of the app's static base URLs are pointed at the new backend, since its URL may
        // differ from the old one.
        com.belrimex.base.ApiConfig.url = backend.getUrl();
        com.belrimex.base.ApiConfig.url1 = backend.getUrl();
    }

    @Test
    public void searchShowsOnlyTheLatestQueryAndListsLoadAFailedPageAgain() throws Exception {
        // The copies make the matches exceed one ten-row page.
        copies("workOrders", 0, 3); // 12 orders match 2024
        copies("messages", 0, 9);
        copies("workStates", 0, 10);
        MainActivity main = login();
        main.findViewById(R.id.ll_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        final EditText et = search.findViewById(R.id.et_search);
        final ListView lv = search.findViewById(R.id.lv_search);
        // both replies are in before the list is drawn: the first query's rows must not stay
        et.append("WX");
        // The second query follows the first at once, so both requests are in flight together.
        et.append("2024052");
        // The sleep lets both replies arrive before the looper runs, so neither can be drawn
        // before the other arrives.
        Thread.sleep(500);
        rows(lv, 2);
        Thread.sleep(300);
        // After a second wait the list still holds the two matches of the latest query; the
        // earlier query's reply must not replace them.
        rows(lv, 2);
        et.setText("2024");
        // Ten rows of twelve matches leave a second page to load after a failed attempt.
        loadMoreAfterFailure(rows(lv, 10), 12);

        main.findViewById(R.id.iv_news).performClick();
        // Messages and attendance records get the same check of reloading a failed page.
        loadMoreAfterFailure(rows(next(main, NewsActivity.class), R.id.lv1, 10), 12);
        main.findViewById(R.id.tv_cardrecord_more).performClick();
        loadMoreAfterFailure(rows(next(main, PostRecordActivity.class), R.id.lv, 10), 12);
    }

    @Test
    public void leavingHomeStopsItsLocatingAndTicking() throws Exception {
        fix(32.0076, 118.7949);
        MainActivity main = login();
        // The off-work fix lets locating succeed; the duration label shows that Home has its
        // state.
        idleUntil(() -> text(main, R.id.tv_time_work).matches("上班持续时间：.+"));
        // back to Home twice before the records come, so two replies start the count
        for (int i = 0; i < 2; i++) {
            // Switching tabs twice before the records arrive makes Home ask twice, so two replies
            // each try to start the duration timer.
            main.findViewById(R.id.tab_rb_3).performClick();
            main.findViewById(R.id.tab_rb_1).performClick();
        }
        // The sleep lets both replies come back; the idle then delivers them together.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tab_rb_3).performClick(); // Home paused, My locating
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Only the My tab's GPS listener remains, so Home removed its own when paused.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        shadowOf(Looper.getMainLooper()).idle();
        // The label is read after idling so that any pending tick has already run.
        String time = text(main, R.id.tv_time_work);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Over 1.5 seconds the label has not changed, so no timer from either reply kept ticking.
        assertEquals(time, text(main, R.id.tv_time_work));
    }

    @Test
    public void stateChangeNotSentCanBeRetried() throws Exception {
        // Permission without a fix means the first attempt fails for lack of a position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = login();
        idleUntil(() -> "上班啦！".equals(text(main, R.id.tv_state_work)));
        // no location fix, then the server out of reach: the radio goes back each time, so 下班 can be picked again
        main.findViewById(R.id.tab_rg_gooffwork).performClick();
        confirm("您确定下班吗？");
        assertEquals("没有获取到您的当前位置，请打开定位重新获取", lastToast());
        assertTrue(((RadioButton) main.findViewById(R.id.tab_rg_gotowork)).isChecked());
        fix(32.0076, 118.7949);
        // With the backend stopped the request fails, and the radio must go back to on-work.
        backend.stop();
        main.findViewById(R.id.tab_rg_gooffwork).performClick();
        confirm("您确定下班吗？");
        idleUntil(() -> ((RadioButton) main.findViewById(R.id.tab_rg_gotowork)).isChecked());
        // A third attempt shows that off-work can still be picked after a failed send.
        main.findViewById(R.id.tab_rg_gooffwork).performClick();
        confirm("您确定下班吗？");
        idleUntil(() -> ((RadioButton) main.findViewById(R.id.tab_rg_gotowork)).isChecked()); // its answer in this test
    }

    @Test
    public void repliesAfterHomeIsGone() throws Exception {
        MainActivity main = login();
        // Two pending orders: w2 first, then w1.
        ListView orders = rows((ListView) main.findViewById(R.id.mlv_workorder), 2);
        // back to Home (its lists reload) and an order accepted, then Home gone before the answers
        main.findViewById(R.id.tab_rb_3).performClick();
        // Coming back to Home reloads its lists, so their replies are in flight when Home is
        // removed.
        main.findViewById(R.id.tab_rb_1).performClick();
        row(orders, 0).findViewById(R.id.tv_order_taking).performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        // HomeFragment is removed at once, so the replies to the reload and the accept arrive with
        // no Home view.
        fm.beginTransaction().remove(fm.getFragments().stream().filter(f -> f instanceof HomeFragment).findFirst().get()).commitNow();
        Thread.sleep(500);
        // The accept reply still toasts after Home is gone.
        idleUntil(() -> "接单成功".equals(lastToast()));
        Thread.sleep(500); // the pending orders asked again
        shadowOf(Looper.getMainLooper()).idle();
        // The order is accepted on the backend whatever became of the screen.
        assertEquals("2", field("w2", "state"));
    }
}
