/*
 * Robolectric tests of the start screen and the push broadcast. The start screen asks the backend
 * for the app version and may show an optional or forced update dialog. It checks the network, and
 * after a countdown it opens the guide page, or the main screen when a login is stored. Tests move
 * the main looper's clock with idleFor to pass these delays, and they change the version answer
 * through backend.setAppVersion. Pushes are broadcasts with the action the app listens for, and
 * they must raise a toast or dialog only while a user is logged in.
 */
package com.belrimex.chargingOperation;

import android.app.AlertDialog;
import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.belrimex.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start (update, route to main, no network) and the push message. */
public class LaunchTest extends AppTestBase {

    @Test
    public void newerVersionOffersUpdateCancelGoesOnForcedOnlyConfirms() throws Exception {
        // Location is allowed first, so no permission request stands between the start screen and
        // its dialog.
        allowLocation();
        // With "0" as the second value the update is optional; with "1" below it is forced, as the
        // cancel button's visibility shows.
        backend.setAppVersion("2", "0");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // null means that any showing dialog counts as the update offer.
        AlertDialog offer = updateDialog(null);
        assertEquals("1.修复已知问题\n2.优化工单提交", text(offer, R.id.tv_notice_content));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.tv_notice_cancel).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(start).getNextStartedActivity()); // the countdown waits on the dialog
        offer.findViewById(R.id.tv_notice_cancel).performClick();
        // Cancelling the optional update lets the countdown go on to the guide page.
        next(start, NewGuidePageActivity.class);

        backend.setAppVersion("2", "1");
        StartActivity forced = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The earlier dialog is passed so that only the new screen's dialog is taken.
        AlertDialog must = updateDialog(offer);
        assertEquals(View.GONE, must.findViewById(R.id.tv_notice_cancel).getVisibility());
        // Confirming starts a VIEW intent for the download address given by the backend.
        must.findViewById(R.id.tv_notice_confirm).performClick();
        Intent view = shadowOf(forced).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://download.example/chargingOperation.apk", view.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A forced update goes nowhere after the download: the countdown never routes on, and the
        // screen is not finished.
        assertNull(shadowOf(forced).getNextStartedActivity());
        assertFalse(forced.isFinishing());
    }

    @Test
    public void sameVersionWithStoredLoginOpensMain() throws Exception {
        login();
        // A stored login plus a cleared first-open flag send the start screen straight to main and
        // skip the guide.
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isfirstopensoft", false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Four seconds of looper time cover the start screen's countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        next(start, MainActivity.class);
        // The installed version matches, so no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noNetworkShowsDialogAndWaitsUntilANetworkIsBack() throws Exception {
        allowLocation();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read as no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络不可用，请检查网络设置", text(dialog, R.id.tv_notice_content));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // While the dialog is open, the countdown does not route anywhere.
        assertNull(shadowOf(start).getNextStartedActivity());
        dialog.findViewById(R.id.tv_notice_confirm).performClick();
        // Confirming opens the wireless settings screen.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Returning from settings with Wi-Fi connected makes the start screen check again and
        // resume its countdown.
        controller.pause().resume(); // back from the settings screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        next(start, NewGuidePageActivity.class);
    }

    @Test
    public void pushShowsToastOrDialogOnlyWhileLoggedIn() throws Exception {
        // Only the login screen has run, so no user is logged in and the push must show nothing.
        Robolectric.buildActivity(LoginActivity.class).setup();
        push("{\"msg\":\"充电桩故障，请及时处理\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(lastToast());

        MainActivity main = login();
        // Two seconds let the main screen settle before pushes arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        push("{\"msg\":\"开始充电\"}");
        // Ordinary messages show only as toasts.
        assertTrue(ShadowToast.showedToast("开始充电"));
        push("{\"msg\":\"自动充满电\"}");
        assertTrue(ShadowToast.showedToast("自动充满电"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // This message raises a dialog instead of a toast.
        push("{\"msg\":\"充电桩故障，请及时处理\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is built on the screen in front, not on the application context.
        assertSame(main, ((ContextWrapper) dialog.getContext()).getBaseContext()); // on the current screen
        assertEquals("充电桩故障，请及时处理", text(dialog, R.id.tv_content_tips));
        dialog.findViewById(R.id.tv_submit_tips).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void countdownStopsWhileAwayAndAnUpdateAnsweredAfterItShowsNothing() throws Exception {
        allowLocation();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        // While paused, the countdown must not fire even after five seconds.
        controller.pause(); // the user has left the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(start).getNextStartedActivity());
        controller.resume();
        // After resuming, four more seconds complete the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        next(start, NewGuidePageActivity.class);
        // A paused and resumed countdown still opens the next screen only once.
        assertNull(shadowOf(start).getNextStartedActivity()); // opened once

        backend.setAppVersion("2", "0");
        // The static field is emptied so that the late reply can be seen by its changing the
        // field.
        ReflectionHelpers.setStaticField(StartActivity.class, "updateContent", "");
        StartActivity late = Robolectric.buildActivity(StartActivity.class).setup().get();
        synchronized (backend) { // the answer waits until the countdown has finished the screen
            // While the test holds the backend's lock, the looper runs four seconds, so the
            // countdown finishes the screen first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        assertTrue(late.isFinishing());
        // Waits until the reply has stored its update content.
        idleUntil(() -> !"".equals(ReflectionHelpers.getStaticField(StartActivity.class, "updateContent")));
        shadowOf(Looper.getMainLooper()).idle();
        // A reply that reaches a finishing screen must not open the update dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The start screen asks for location; the user has allowed it. */
    private static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The broadcast uses the action that the app's receiver listens for, and idling lets the
     * receiver run before the test checks the result.
     */
    private void push(String msg) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("Jpush_com_belrimex_chargingOperation").putExtra("msg", msg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the start screen's 1 s delay pass and waits for the update check to open its dialog. */
    private AlertDialog updateDialog(final AlertDialog before) throws Exception {
        // The one-second idle passes the start delay; the wait then ends when a new dialog is
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Checking d != before skips a dialog left from an earlier start screen.
            return d != null && d != before && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
