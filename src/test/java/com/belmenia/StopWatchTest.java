/*
 * Drives the StopWatch screen's start and stop buttons while advancing the main looper's clock,
 * then checks the chronometer text. It must start at 00:00, show whole elapsed seconds (3.5 s
 * reads 00:03), stay frozen while stopped, and resume from the time shown.
 */
package com.belmenia;

import android.os.Looper;
import android.view.View;

import com.belmenia.common.StopWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StopWatchTest {

    /**
     * In the default graphics mode the window is never shown, so the chronometer would not tick.
     */
    @Test
    public void startsFromZeroAndGoesOnAfterStopFromTheTimeShown() {
        StopWatch stopWatch = Robolectric.setupActivity(StopWatch.class);
        View root = stopWatch.getWindow().getDecorView();
        AppTest.click(stopWatch.findViewById(R.id.start));
        assertEquals("00:00", AppTest.text(root, R.id.chronometer));
        run(3500);
        AppTest.click(stopWatch.findViewById(R.id.stop));
        assertEquals("00:03", AppTest.text(root, R.id.chronometer));

        run(5000);
        AppTest.click(stopWatch.findViewById(R.id.start));
        assertEquals("00:03", AppTest.text(root, R.id.chronometer));
        run(2500);
        // 00:05 rather than 00:06 shows that the restart counts on from the shown 3 s, dropping
        // the half second, and ignores the 5 s spent stopped.
        assertEquals("00:05", AppTest.text(root, R.id.chronometer));
    }

    private static void run(long millis) {
        // idleFor moves the looper's clock forward and runs the messages that fall due, so the
        // chronometer ticks without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
