/*
 * Checks the first-launch path: the start screen waits, then opens the guide and finishes, and the
 * guide's button leads to login.
 */
package com.belrimex.chargingOperation;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchShowsGuideThenLogin() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Moves the main looper's clock on four seconds so that the start screen's delayed step
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        NewGuidePageActivity guide = next(start, NewGuidePageActivity.class);
        assertTrue(start.isFinishing());
        guide.findViewById(R.id.btn_experience).performClick();
        next(guide, LoginActivity.class);
    }
}
