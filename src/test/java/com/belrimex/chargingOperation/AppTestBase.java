/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test a fresh Backend is
 * started, both API base URLs point at it, and static state the app keeps is reset by reflection;
 * after each test the backend stops and the tab indexes go back to 0. Tests drive screens through
 * next, which consumes the intent a screen started and builds that activity. They wait for HTTP
 * answers with idleUntil, which every waiting helper here builds on, and they arrange the
 * backend's data through db and copies.
 */
package com.belrimex.chargingOperation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.base.ApiConfig;
import com.belrimex.base.AppManager;
import com.belrimex.base.BaseApplication;
import com.belrimex.base.BaseConstants;
import com.belrimex.base.LocalData;
import com.belrimex.fragment.WorkOrderFragment;
import com.belrimex.fragment.WorkOrderListFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement for each test, points the app at it, and resets the app's
 * process-wide singletons that Robolectric keeps between tests (the application instance is
 * new for each test, but BaseApplication keeps the first one).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set anew by startBackend for each test; helpers read its URL and records.
     */
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Started first because both URLs below come from it.
        backend = Backend.start();
        ApiConfig.url = backend.getUrl();
        ApiConfig.url1 = backend.getUrl();
        // Clears LocalData's static instance, so the user info an earlier test stored is not seen
        // by this one.
        Field field = LocalData.class.getDeclaredField("localData");
        field.setAccessible(true);
        field.set(null, null);
        // Puts this test's application into the kept static, so code reaching the application
        // through BaseApplication uses the current one.
        field = BaseApplication.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, RuntimeEnvironment.getApplication());
        // Empties the activity list AppManager holds, which would otherwise still refer to the
        // previous test's activities.
        AppManager.getAppManager().getActivity().clear();
    }

    @After
    public void stopBackend() {
        // Stops this test's server; the next test starts its own.
        backend.stop();
    }

    /** Leaves the next test on the Home tab and the work-order tab's first sub-tab, as a new start of the app. */
    @After
    public void homeTab() {
        // These statics outlive a test like the singletons reset in startBackend, so they are put
        // back here.
        BaseConstants.index = 0;
        BaseConstants.workOrderIndex = 0;
    }

    /** Runs the main looper until the condition holds, as the app's HTTP answers arrive. */
    protected void idleUntil(Callable<Boolean> condition) throws Exception {
        // The limit is ten seconds of wall-clock time, not looper time, because the answers travel
        // over real sockets to the backend.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs the main-looper work that is due, which delivers replies posted there
            // since the last pass, then checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Pauses 20 ms so other threads can make progress between checks.
            Thread.sleep(20);
        }
        // A condition that never holds fails the test after ten seconds; an exception thrown by
        // the condition propagates at once.
        fail("condition not reached");
    }

    /** Waits for the activity to start the next screen of the given class and builds it. */
    protected <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
        // A one-element array, because the anonymous Callable can only assign to elements of an
        // effectively final local.
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // seen once and a later call finds the following one.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertNotNull(started[0].getComponent());
        // Fails when the screen started some other activity, for example the login screen instead
        // of the expected one.
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // Builds the new screen from the started intent so its extras reach it, and takes it
        // through create, start and resume.
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** Logs in through the login screen as the seed's first user and returns the main screen. */
    protected MainActivity login() throws Exception {
        return login("YW001", "123456");
    }

    protected MainActivity login(String account, String password) throws Exception {
        // A new login screen is built directly, without the launch screens before it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // If the login answer starts no screen, idleUntil fails after its ten seconds.
        return next(login, MainActivity.class);
    }

    /** Drags a refresh layout by dy pixels: down (dy > 0) refreshes, up loads more. */
    protected static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at y = 20 for a downward drag and lower for an upward one, so it never
        // goes above 20. With dy = -300 it moves from 320 to 20 in ten steps of 30 pixels; with dy
        // = 300 it moves from 20 to 320.
        float y = dy > 0 ? 20 : 20 - dy;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Ten moves 10 ms apart, then the release at 120 ms; all events share the down time t, so
        // they form one gesture at x = 50.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** Hands the screen's camera one NV21 preview frame showing this QR code (a blank frame for null). */
    protected static void showCode(CaptureActivity capture, String text) throws Exception {
        // Reads the screen's private camera by reflection; the frame reaches whatever preview
        // callback the screen registered on it.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code takes three quarters of the shorter side; for a 640 by 480 preview, side is
        // 360.
        int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
        // NV21 holds a w*h luma plane followed by w*h/2 bytes of interleaved chroma, so w*h*3/2
        // bytes in all: 460800 for 640 by 480.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Luma 255 with chroma 128 gives a white frame with no colour cast.
        Arrays.fill(nv21, 0, w * h, (byte) 255);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Dark modules become luma 0, offset so the code is centred; for 640 by
                        // 480 with side 360, that is rows 60 to 419 and columns 140 to 499.
                        nv21[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
                    }
                }
            }
        }
        // Delivers the frame through the shadow camera, as if the preview had produced it.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    protected String lastToast() {
        // A toast from earlier in the test stays the latest until another is shown, which is why
        // loadMoreAfterFailure resets toasts first.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Location permission, GPS on and a fix at that place. */
    protected static void fix(double lat, double lng) {
        // Grants both location permissions, so location permission checks succeed without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Hands the fix to the shadow LocationManager for the GPS provider.
        shadowOf(lm).simulateLocation(l);
    }

    protected static String text(View view) {
        // The view must be a TextView or a subclass such as Button or EditText; anything else
        // throws ClassCastException, and a null view throws NullPointerException.
        return ((TextView) view).getText().toString();
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks the first text view of the tree that shows the label and takes the click. */
    protected static void click(View root, String label) {
        for (TextView view : views(root, TextView.class)) {
            // performClick returns false when the view has no click listener, so a label on a
            // plain text view is passed over and the search goes on to the next match.
            if (label.equals(text(view)) && view.performClick()) {
                return;
            }
        }
        fail("nothing to click shows " + label);
    }

    /** The views of that class in a view tree, in order. */
    protected static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        // Depth-first with the parent before its children and the root included, so the first
        // match is the topmost one in layout order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
        }
        return found;
    }

    protected static View row(ListView lv, int position) {
        // Asks the adapter for a new view of that position rather than the on-screen row, so it
        // works for rows scrolled out of view; listeners set inside getView still fire.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Waits until the list shows that many rows and returns it. */
    protected ListView rows(ListView lv, int count) throws Exception {
        // The count must match exactly; a list that grows past count before a pass sees it makes
        // the wait fail.
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return lv;
    }

    /** The list of a screen once it shows that many rows. */
    protected ListView rows(Activity activity, int id, int count) throws Exception {
        return rows((ListView) activity.findViewById(id), count);
    }

    /** The backend's store, to change before a test's screens read it. */
    protected JsonObject db() throws Exception {
        // Reads Backend's private db field; the object returned is the live store, so changes are
        // seen by later requests.
        Field field = Backend.class.getDeclaredField("db");
        field.setAccessible(true);
        return (JsonObject) field.get(backend);
    }

    /** Adds n copies of a collection's record at that index to the backend, each with its own id. */
    protected void copies(String collection, int index, int n) throws Exception {
        // Holds the backend's monitor while changing the shared JSON, so the change does not
        // interleave with other code locking on the backend.
        synchronized (backend) {
            JsonArray records = db().getAsJsonArray(collection);
            for (int i = 0; i < n; i++) {
                // A deep copy, so the new record shares no objects with the one at index.
                // copies("x", 0, 2) adds ids x-copy0 and x-copy1; a second call for the same
                // collection repeats those ids.
                JsonObject copy = records.get(index).getAsJsonObject().deepCopy();
                copy.addProperty("id", collection + "-copy" + i);
                records.add(copy);
            }
        }
    }

    /** Loads more once while the backend cannot be reached, then again, and waits until the list shows that many rows. */
    protected void loadMoreAfterFailure(ListView lv, int count) throws Exception {
        // Both bases point at the dead port, so the request fails whichever one the list uses.
        ApiConfig.url = ApiConfig.url1 = "http://127.0.0.1:1/"; // nothing listens there
        // Clears earlier toasts, so the wait below can only be met by the failure toast from this
        // attempt.
        ShadowToast.reset();
        loadMore(lv);
        idleUntil(() -> "网络请求失败".equals(lastToast()));
        ApiConfig.url = ApiConfig.url1 = backend.getUrl();
        loadMore(lv);
        // rows needs the exact count after both attempts, so a failed attempt that added rows, or
        // a load done twice, would fail here.
        rows(lv, count);
    }

    /** Scrolls the list to its end, then pulls its refresh layout up. */
    private static void loadMore(ListView lv) {
        // At most 100 steps of 200 px, which stops the loop on a list that keeps growing; it ends
        // early once the list cannot scroll further down.
        for (int i = 0; i < 100 && lv.canScrollVertically(1); i++) {
            lv.scrollListBy(200);
        }
        // The list's parent must be the refresh layout; -300 drags it upward, which loads more.
        pull((View) lv.getParent(), -300);
    }

    /** The view of the main screen's tab shown by that fragment class. */
    protected static View tab(MainActivity main, Class<? extends Fragment> cls) {
        // Only the main screen's own fragments are searched, not nested ones; the first instance
        // of the class wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        // Throws an AssertionError rather than returning null, so a missing tab fails the test
        // with its name.
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The work-order tab's sub-tab for a state, or null while it is not there. */
    protected static WorkOrderListFragment workOrderTab(MainActivity main, int state) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Sub-tabs live in the work-order tab's child fragment manager; other tabs contribute
            // an empty list.
            for (Fragment f : tab instanceof WorkOrderFragment ? tab.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                // Sub-tabs are told apart by the index argument they were created with.
                if (f instanceof WorkOrderListFragment && f.getArguments().getInt("index") == state) {
                    return (WorkOrderListFragment) f;
                }
            }
        }
        return null;
    }

    /** The list of the work-order sub-tab for a state once it shows that many rows. */
    protected ListView tabRows(MainActivity main, int state, int count) throws Exception {
        ListView[] lv = new ListView[1];
        idleUntil(() -> {
            WorkOrderListFragment f = workOrderTab(main, state);
            // Looked up again on every pass because the sub-tab and its view may not exist yet. A
            // list without an adapter counts as 0 rows, so count 0 also accepts a list that is
            // still empty.
            lv[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_workList);
            return lv[0] != null && (lv[0].getAdapter() == null ? 0 : lv[0].getAdapter().getCount()) == count;
        });
        return lv[0];
    }
}
