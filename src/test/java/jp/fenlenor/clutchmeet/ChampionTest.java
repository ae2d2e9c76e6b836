/*
 * Runs the Champion screen's animation against a Surface holder that hands out no canvas until a
 * picture is set. Before that, the back key neither finishes the screen nor advances the frame
 * count, and nothing is posted without a canvas. Once the surface is created, the main looper is
 * pumped until the achievement id appears in menu.apiClient.unlocked, and back then finishes the
 * screen.
 */
package jp.fenlenor.clutchmeet;

import static jp.fenlenor.clutchmeet.Screens.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChampionTest {
    @Test
    public void onceItsSurfaceExistsTheAnimationRunsUnlocksTheAchievementAndThenBackEndsIt() throws Exception {
        // The menu is started first because the unlock check below reads menu.apiClient.
        start(menu.class);
        Champion champion = start(Champion.class);
        Champion.GameView view = screen(champion);
        Surface surface = new Surface();
        view.holder = surface;
        // ticks before the surface exists draw nothing, and the back key waits
        Thread.sleep(100);
        back(champion);
        assertFalse(surface.postedWithoutCanvas);
        assertEquals(0, view.frame);
        assertFalse(champion.isFinishing());

        // The picture has the view's size, so from here on lockCanvas returns a canvas.
        surface.picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.surfaceCreated(view.holder);
        // The loop stops at the unlock or after 20 seconds; the asserts below tell which of the
        // two happened.
        long deadline = System.currentTimeMillis() + 20000;
        while (!menu.apiClient.unlocked.contains("CgkIgPbSyeocEAIQAw") && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            idle();
        }
        // More than 200 frames shows that the unlock came after a long run of drawn frames, not at
        // once.
        assertTrue(view.frame > 200);
        assertTrue(menu.apiClient.unlocked.contains("CgkIgPbSyeocEAIQAw"));
        back(champion);
        assertTrue(champion.isFinishing());
    }
}
