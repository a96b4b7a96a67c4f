/*
 * Drives the app from its launch screen through the guide, login and the main screen's three tabs,
 * as a user would, against the backend the base class starts. Each stop calls show. show runs
 * pending main-looper work, prints every visible non-empty text of the window in tree order, and
 * renders the window into a PNG named after the stop. next waits for the screen each step starts
 * and builds it from the intent that started it.
 */
package com.belrimex.chargingOperation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the backend replacement, launches the manifest's
 * launcher activity, follows the screens it opens, prints what each shows and writes a PNG of
 * each to target/screens/. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun extends AppTestBase {

    @Test
    public void run() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        show("start", start);
        // Advances the main looper's clock four seconds, so work the start screen posted with a
        // delay has run before next looks for the screen it opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        NewGuidePageActivity guide = next(start, NewGuidePageActivity.class);
        show("guide", guide);
        guide.findViewById(R.id.btn_experience).performClick();
        LoginActivity login = next(guide, LoginActivity.class);
        show("login", login);
        ((EditText) login.findViewById(R.id.et_account)).setText("YW001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = next(login, MainActivity.class);
        // Gives the main screen's first requests time to be answered before its texts are printed;
        // the same wait follows each tab click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show("home", main);
        main.findViewById(R.id.tab_rb_2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show("workorders", main);
        main.findViewById(R.id.tab_rb_3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show("my", main);
    }

    private void show(String name, Activity activity) throws Exception {
        // Runs pending main-looper work first, so the printout and the picture show the latest
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
        // The decor view has the window size the qualifiers give: 360 by 640 dp at xhdpi's two
        // pixels per dp is 720 by 1280 pixels. A zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The folder is relative to the working directory; a file with the same name is
        // overwritten.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private void collect(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // EditText and Button are TextViews too, so typed input and button labels are listed;
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
