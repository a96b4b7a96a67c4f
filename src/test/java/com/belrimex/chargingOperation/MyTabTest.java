/*
 * Robolectric tests cover the My tab and the screens it opens: profile editing, balance, feedback,
 * clearing the cache and the work-state popup. Permissions are granted before every test. Each
 * test then logs in through myTab, which keeps the main screen's controller so a test can pause
 * and resume main. Pickers are answered with temporary PNG files written by ImageIO, and results
 * are checked both in the views and in the backend's records. Pictures are checked against
 * Universal Image Loader's memory cache, and paging is driven by pull gestures on the refresh
 * layout.
 */
package com.belrimex.chargingOperation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseConstants;
import com.belrimex.base.LocalData;
import com.belrimex.bean.FeedBackInfo;
import com.belrimex.fragment.MyFragment;
import com.belrimex.util.FileUtils;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab: profile, balance, feedback, cache and version. */
public class MyTabTest extends AppTestBase {
    /**
     * Set by myTab; tests that return to main pause and resume it through this controller.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void grant() {
        // granted up front, so no permission request comes between the screens a test follows
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void profileNewAvatarAndPhoneSaved() throws Exception {
        MainActivity main = myTab();
        assertEquals("张伟", text(main, R.id.tv_name));
        main.findViewById(R.id.riv_tx).performClick();
        MyInfoActivity info = next(main, MyInfoActivity.class);
        // The four fields are joined with "|" so that one assertion shows them all when it fails.
        assertEquals("张伟|13800000001|YW001|025-83000001", text(info, R.id.tv_name_myinfo) + "|"
                + text(info, R.id.tv_phone_myinfo) + "|" + text(info, R.id.tv_worknumber_myinfo) + "|"
                + text(info, R.id.et_contactphone_myinfo));

        info.findViewById(R.id.ll_tx_myinfo).performClick();
        // The avatar row opens a picker, which is answered here with a new 37 by 23 picture.
        pick(info, image(37, 23));
        ((EditText) info.findViewById(R.id.et_contactphone_myinfo)).setText("13912345678");
        // Saving uploads the picture, sends the profile and finishes the screen.
        info.findViewById(R.id.titlebar_right).performClick();
        idleUntil(info::isFinishing);

        JsonObject u = backend.record("users", "u1");
        String head = u.get("headImg").getAsString();
        // The stored avatar becomes the uploaded file's id, "f" followed by digits.
        assertTrue(head.matches("f\\d+"));
        assertEquals("13912345678", u.get("tel").getAsString());
        // The saved values are also written to the local user info.
        assertEquals(head, LocalData.getInstance().getUserInfo().getHeadImg());
        assertEquals("13912345678", LocalData.getInstance().getUserInfo().getTel());
        // back on the My tab the new avatar is loaded from the replacement
        mainController.pause().resume();
        // Resuming main rereads the user, so the tab loads the avatar from the new id's picture
        // URL.
        shows((ImageView) main.findViewById(R.id.riv_tx), ApiConfig.getpicUrl(head));
    }

    @Test
    public void profileNeedsPhoneAndKeepsAvatarWithoutNewPicture() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.riv_tx).performClick();
        MyInfoActivity info = next(main, MyInfoActivity.class);
        EditText phone = (EditText) info.findViewById(R.id.et_contactphone_myinfo);
        // A phone of blanks counts as empty and blocks the save with a toast.
        phone.setText("  ");
        info.findViewById(R.id.titlebar_right).performClick();
        assertEquals("请输入联系电话", lastToast());
        // A landline-style number with a dash is accepted.
        phone.setText("025-88889999");
        info.findViewById(R.id.titlebar_right).performClick();
        idleUntil(info::isFinishing);
        JsonObject u = backend.record("users", "u1");
        // Without a new picture the avatar id stays the seeded img1.
        assertEquals("img1|025-88889999", u.get("headImg").getAsString() + "|" + u.get("tel").getAsString());
    }

    @Test
    @Config(qualifiers = "h1200dp") // all rows on screen
    public void balanceAndRecharges() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.ll_wdye).performClick();
        MyBalanceActivity balance = next(main, MyBalanceActivity.class);
        RecyclerView rv = (RecyclerView) balance.findViewById(R.id.rv_my_balance);
        // Three recharge records must be laid out and the balance filled in; the two can arrive in
        // either order.
        idleUntil(() -> rv.getChildCount() == 3 && text(balance, R.id.tv_balance).length() > 0);
        // Both amounts come from the seeded records, with two decimals after the currency sign.
        assertEquals("¥207.40", text(balance, R.id.tv_balance));
        assertEquals("累计充值：¥250.00", text(balance, R.id.tv_total));
    }

    @Test
    public void feedbackDetailShowsPicturesAndReply() throws Exception {
        FeedBackListActivity list = feedbackList();
        ListView lv = (ListView) list.findViewById(R.id.lv_feedback);
        // The newest feedback comes first.
        assertEquals("希望增加夜间模式", text(lv.getChildAt(0), R.id.tv_title_feedback));
        lv.getChildAt(1).performClick();
        FeedBackDetailActivity detail = next(list, FeedBackDetailActivity.class);
        GridView sent = (GridView) detail.findViewById(R.id.gv_pics_feedback);
        GridView back = (GridView) detail.findViewById(R.id.gv_pics_feedback1);
        // The reply grid is filled last, so waiting on its one picture covers the other fields.
        idleUntil(() -> back.getChildCount() == 1);
        assertEquals("扫码偶尔失败", text(detail, R.id.tv_title_feedback));
        // An answered entry shows its reply section.
        assertTrue(detail.findViewById(R.id.ll_feedback).isShown());
        assertEquals("已优化识别，请更新后再试", text(detail, R.id.tv_content_feedback1));
        // the pictures load from single-prefixed URLs
        shows((ImageView) sent.getChildAt(0).findViewById(R.id.item_iv_pic), backend.getUrl() + "download?id=img1");
        shows((ImageView) back.getChildAt(0).findViewById(R.id.item_iv_pic), backend.getUrl() + "download?id=img2");
    }

    @Test
    public void feedbackAddedWithPhotoShowsInList() throws Exception {
        FeedBackListActivity list = feedbackList();
        list.findViewById(R.id.iv_addfeedback).performClick();
        AddFeedbackActivity add = next(list, AddFeedbackActivity.class);
        // With both fields empty, the title is checked first.
        add.findViewById(R.id.btn_feedback).performClick();
        assertEquals("请输入标题", lastToast());
        ((EditText) add.findViewById(R.id.et_title_feedback)).setText("充电桩屏幕花屏");
        Thread.sleep(850); // the button ignores a second tap within 800 ms (wall clock)
        add.findViewById(R.id.btn_feedback).performClick();
        assertEquals("请输入问题描述", lastToast());
        ((EditText) add.findViewById(R.id.et_content_feedback)).setText("3号桩屏幕显示异常");

        ((GridView) add.findViewById(R.id.gv_addpic_feedback)).performItemClick(null, 0, 0);
        // Picking from grid cell 0 adds one picture.
        pick(add, image(20, 20));
        // The grid grows from one cell to two once the picture is in.
        idleUntil(() -> ((GridView) add.findViewById(R.id.gv_addpic_feedback)).getAdapter().getCount() == 2);
        Thread.sleep(850);
        add.findViewById(R.id.btn_feedback).performClick();
        // Sending uploads the picture and then the feedback, and finishes the screen.
        idleUntil(add::isFinishing);
        assertEquals("发送成功", lastToast());

        // the list reloads on the broadcast; the new entry comes first, with its uploaded picture
        ListView lv = (ListView) list.findViewById(R.id.lv_feedback);
        // Two seeded entries plus the new one make three.
        waitCount(lv, 3);
        FeedBackInfo first = (FeedBackInfo) lv.getAdapter().getItem(0);
        assertEquals("充电桩屏幕花屏", first.getSendTitle());
        // The stored picture is the uploaded file's id.
        assertTrue(first.getSendImg().matches("f\\d+"));
    }

    @Test
    public void feedbackListRefreshAndLoadMore() throws Exception {
        MainActivity main = myTab();
        // Nine entries are posted straight to the feedback API with the test user's token, giving
        // eleven in total.
        OkHttpClient http = new OkHttpClient();
        for (int i = 1; i <= 9; i++) {
            http.newCall(new Request.Builder().url(ApiConfig.getApiPostUrl(ApiConfig.SendFeedback))
                    .post(new FormBody.Builder().add("token", "token-yw001").add("sendTitle", "反馈" + i)
                            .add("sendContent", "内容" + i).build()).build()).execute().close();
        }
        main.findViewById(R.id.ll_yjfk).performClick();
        FeedBackListActivity list = next(main, FeedBackListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lv_feedback);
        View layout = list.findViewById(R.id.refreshLayout);
        // The first page holds ten, newest first, so the last one posted leads.
        waitCount(lv, 10);
        assertEquals("反馈9", ((FeedBackInfo) lv.getAdapter().getItem(0)).getSendTitle());
        // Loading more brings the eleventh entry, which is the oldest seeded one.
        pull(lv, layout, false);
        waitCount(lv, 11);
        assertEquals("扫码偶尔失败", ((FeedBackInfo) lv.getAdapter().getItem(10)).getSendTitle());
        pull(lv, layout, false);
        // Nothing is left after eleven, so only a toast appears and the count stays.
        assertEquals("无更多数据", lastToast());
        assertEquals(11, lv.getAdapter().getCount());
        // Refreshing goes back to the first page of ten.
        pull(lv, layout, true);
        waitCount(lv, 10);
    }

    @Test
    public void clearCacheAfterConfirmAndVersionLabel() throws Exception {
        // The cache folder is removed and then refilled with one 3072-byte file: 3072 / 1024 =
        // 3.00KB.
        File cache = new File(BaseConstants.CACHE_SAVE_PATH);
        FileUtils.delFile(cache);
        new File(cache, "cache").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(cache, "cache/a.bin"));
        out.write(new byte[3072]);
        out.close();
        MainActivity main = myTab();
        assertEquals("3.00KB", text(main, R.id.tv_cache_size));
        assertEquals("V1.0", text(main, R.id.tv_version));
        main.findViewById(R.id.ll_qchc).performClick();
        // Cancelling leaves the cache and its size label as they were.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_notice_cancel).performClick();
        assertEquals("3.00KB", text(main, R.id.tv_cache_size));
        main.findViewById(R.id.ll_qchc).performClick();
        // Confirming deletes the whole cache folder, and the size then reads 0B.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_notice_confirm).performClick();
        assertEquals("清除成功", lastToast());
        assertEquals("0B", text(main, R.id.tv_cache_size));
        assertFalse(cache.exists());
    }

    // ---- helpers ----

    /** Logs in as login() does, keeping the main screen's controller, and opens the My tab. */
    private MainActivity myTab() throws Exception {
        // The account and password are typed into a fresh login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("YW001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // A one-element array carries the intent out of the lambda, which may only capture
        // effectively final locals.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Main is built from the intent that login started, so it gets that intent's extras, and
        // its controller is kept.
        mainController = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tab_rb_3).performClick();
        // Idling lets the My tab bind before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private FeedBackListActivity feedbackList() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.ll_yjfk).performClick();
        FeedBackListActivity list = next(main, FeedBackListActivity.class);
        // Waits for the two seeded entries before the list is returned.
        waitCount((ListView) list.findViewById(R.id.lv_feedback), 2);
        return list;
    }

    private void waitCount(ListView lv, int count) throws Exception {
        // The wait needs an adapter, the count and at least one laid-out row, so child views can
        // be read at once.
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() > 0);
    }

    /** Waits until the view shows the picture loaded (and cached) from that URL. */
    private void shows(ImageView view, String url) throws Exception {
        idleUntil(() -> {
            // The view must hold the very bitmap cached for this URL; a picture from another URL
            // or a placeholder does not count.
            List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
            return !cached.isEmpty() && view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap() == cached.get(0);
        });
    }

    /** Answers the picker the screen opened with the given file. */
    private void pick(Activity activity, File file) {
        // The started intent is removed from the queue, so each pick answers the next picker that
        // was opened.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        // The result carries the file path under "select_result", as a one-element list.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    private File image(int w, int h) throws Exception {
        File file = File.createTempFile("pick", ".png");
        // A blank RGB picture of the given size is enough for the upload and the display checks.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Scrolls the list to its top and pulls down (refresh), or to its end and pulls up (load more). */
    private void pull(ListView lv, View layout, boolean down) {
        // Selecting the first or last row puts the list at its edge, and idling lays it out before
        // the gesture.
        lv.setSelection(down ? 0 : lv.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A positive distance pulls down to refresh; a negative one pulls up to load more.
        pull(layout, down ? 600 : -600);
    }

    @Test
    public void feedbackListLoadsAFailedPageAgainAndRowsKeepOwnPictures() throws Exception {
        copies("feedback", 1, 9); // fb2, without pictures, before fb1 with one
        MainActivity main = myTab();
        main.findViewById(R.id.ll_yjfk).performClick();
        ListView lv = rows(next(main, FeedBackListActivity.class), R.id.lv_feedback, 10);
        // The eleventh entry is loaded after a failed first attempt.
        loadMoreAfterFailure(lv, 11);
        // an entry without pictures, bound to the row view that showed fb1's, shows none
        View recycled = lv.getAdapter().getView(0, lv.getAdapter().getView(10, null, lv), lv);
        // The reused row's picture grid has its adapter cleared rather than keeping fb1's
        // pictures.
        assertNull(((GridView) recycled.findViewById(R.id.gv_pics_feedback)).getAdapter());
    }

    @Test
    public void rebuiltMyTabListsEachWorkStateOnce() throws Exception {
        MainActivity main = myTab();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment my = fm.getFragments().stream().filter(f -> f instanceof MyFragment).findFirst().get();
        // Detaching and attaching rebuilds the fragment's view, which rebuilds the popup's list.
        fm.beginTransaction().detach(my).commitNow();
        fm.beginTransaction().attach(my).commitNow();
        my.getView().findViewById(R.id.ll_switch).performClick();
        // The popup lists the three work states once each, with no copies added by the rebuild.
        assertEquals(3, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_content)).getAdapter().getCount());
    }
}
