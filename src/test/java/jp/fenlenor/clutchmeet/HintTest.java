/*
 * Tests the Hint screen. Once its surface exists, a tap on a number in the top row sends the
 * selector down the ladder to the slot the rungs lead it to, and that slot's text is raised. walk
 * predicts the slot from the private numbers list, sizes the surface, taps, and pumps the main
 * looper until phase 40. The tests run it at the view's own height and at a board height where the
 * last step overshoots.
 */
package jp.fenlenor.clutchmeet;

import static jp.fenlenor.clutchmeet.Screens.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HintTest {
    // once the surface is there at that height, picks a number and waits until the selector's slot text has risen
    @SuppressWarnings("unchecked")
    static void walk(Hint hint, int height) throws Exception {
        Hint.HintView view = screen(hint);
        Surface surface = (Surface) view.holder;
        surface.picture = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
        view.surfaceCreated(view.holder);
        view.surfaceChanged(view.holder, 0, view.getWidth(), height);
        int boardHeight = (int) field(view, "boardHeight");

        // The predicted slot starts at the picked number, and each rung moves it. A rung equal to
        // the slot moves it right, and one equal to slot - 1 moves it left. For pick 4 with
        // numbers [4, 2, 4], the first rung makes it 5, the 2 leaves it, and the last 4 brings it
        // back to 4.
        int pick = 4;
        int slot = pick;
        for (int rung : (ArrayList<Integer>) field(hint, "numbers")) {
            if (rung == slot) slot++;
            else if (rung == slot - 1) slot--;
        }
        // The tap lands at (pick + 1) / 11 of the width, which is 500 for pick 4 on a view 1100
        // wide. It is 5% of the board's height down from the top.
        tap(view, (int) (view.getWidth() * (pick + 1f) / 11f), boardHeight * 5 / 100);
        // Phase 20 straight after the tap shows the pick was taken; 40 is where the walk ends.
        assertEquals(20, view.phase);
        long deadline = System.currentTimeMillis() + 20000;
        while (view.phase != 40 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            idle();
        }
        assertEquals(40, view.phase);
        assertEquals(slot, view.cursor.x);
        int kind = ((ArrayList<Integer>) field(hint, "slotValues")).get(slot);
        // assertSame checks that the shown text is the very bitmap for the value at that slot, not
        // just an equal one.
        assertSame(((Bitmap[]) field(view, "textBitmaps"))[kind], field(view, "currentText"));
        assertFalse(surface.postedWithoutCanvas);
    }

    @Test
    public void pickingANumberWalksTheLadderAndRaisesThatSlotsTextThenBackEnds() throws Exception {
        Hint hint = start(Hint.class);
        Hint.HintView view = screen(hint);
        Surface surface = new Surface();
        view.holder = surface;
        // ticks before the surface exists draw nothing
        Thread.sleep(100);
        // Pumping the looper between the sleeps lets queued ticks run while there is still no
        // canvas.
        idle();
        Thread.sleep(100);
        assertFalse(surface.postedWithoutCanvas);

        walk(hint, view.getHeight());
        // The exit button's rect is private, so it is read by reflection before the tap.
        tap(view, (android.graphics.Rect) field(view, "buttonRect"));
        assertTrue(hint.isFinishing());
    }

    @Test
    public void onABoardWhereTheLastRungIsPassedJustBeforeTheSlowdownTheSelectorStillArrives() throws Exception {
        Hint hint = start(Hint.class);
        ((Hint.HintView) screen(hint)).holder = new Surface();
        // a board 1010 high: the step after the last rung reaches past where a 36th would be
        walk(hint, 1010 + (int) (50 * hint.getResources().getDisplayMetrics().density));
    }
}
