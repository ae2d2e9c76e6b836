package jp.fenlenor.clutchmeet;

import static jp.fenlenor.clutchmeet.Screens.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ChampionTest {
    @Test
    public void onceItsSurfaceExistsTheAnimationRunsUnlocksTheAchievementAndThenBackEndsIt() throws Exception {
        start(menu.class);
        Champion champion = start(Champion.class);
        Champion.GameView view = screen(champion);
        // the host's surface: Robolectric's own holder hands out no canvas
        final Bitmap surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(surface);
            }
        };
        back(champion);
        assertFalse(champion.isFinishing());

        view.surfaceCreated(view.holder);
        long deadline = System.currentTimeMillis() + 20000;
        while (!menu.apiClient.unlocked.contains("CgkIgPbSyeocEAIQAw") && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            idle();
        }
        assertTrue(view.frame > 200);
        assertTrue(menu.apiClient.unlocked.contains("CgkIgPbSyeocEAIQAw"));
        back(champion);
        assertTrue(champion.isFinishing());
    }
}
