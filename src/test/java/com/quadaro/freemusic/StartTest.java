/*
 * Checks the SpHoActivity splash screen in two runs. In the first, touching its start button shows
 * the loading bar and, after Deg.SPLASH_TIME_OUT, starts MainActivity exactly once and finishes,
 * even after two touches. In the second, a splash left with back and destroyed before the timeout
 * starts nothing. A saved country code is written first, so the splash can run without outside
 * look-ups.
 */
package com.quadaro.freemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.quadaro.freemusic.activ.MainActivity;
import com.quadaro.freemusic.activ.SpHoActivity;
import com.quadaro.freemusic.ads.Deg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startButtonOpensMainScreen() {
        // A saved country code keeps the first-start look-up off the outside services
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("Code", "DE").commit();
        SpHoActivity welcome = Robolectric.buildActivity(SpHoActivity.class).setup().get();
        // Touching twice in a row is what lets the later null check prove a double touch queues
        // only one start.
        tapStart(welcome);
        tapStart(welcome);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.loadingBar).getVisibility());
        // Advancing the clock by exactly the splash timeout is enough for the delayed start to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Deg.SPLASH_TIME_OUT));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, welcome.isFinishing());
        assertNull("a second tap opens the main screen again", shadowOf(welcome).getNextStartedActivity());

        // The second splash is touched, backed out of and fully destroyed, all before its timeout
        // passes.
        ActivityController<SpHoActivity> left = Robolectric.buildActivity(SpHoActivity.class).setup();
        tapStart(left.get());
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Deg.SPLASH_TIME_OUT));
        assertNull("the main screen opens after back", shadowOf(left.get()).getNextStartedActivity());
    }

    /**
     * Only ACTION_DOWN at (0, 0) is sent, with no ACTION_UP, so the button must act on touch-down;
     * a plain click listener fires only on ACTION_UP.
     */
    private static void tapStart(SpHoActivity welcome) {
        View start = welcome.findViewById(R.id.startButton);
        start.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}
