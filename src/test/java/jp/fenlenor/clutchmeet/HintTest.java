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
    @Test
    @SuppressWarnings("unchecked")
    public void pickingANumberWalksTheLadderAndRaisesThatSlotsTextThenBackEnds() throws Exception {
        Hint hint = start(Hint.class);
        Hint.HintView view = screen(hint);
        view.surfaceCreated(view.holder);
        view.surfaceChanged(view.holder, 0, view.getWidth(), view.getHeight());
        int boardHeight = (int) field(view, "boardHeight");

        int pick = 4;
        int slot = pick;
        for (int rung : (ArrayList<Integer>) field(hint, "numbers")) {
            if (rung == slot) slot++;
            else if (rung == slot - 1) slot--;
        }
        tap(view, (int) (view.getWidth() * (pick + 1f) / 11f), boardHeight * 5 / 100);
        assertEquals(20, view.phase);
        long deadline = System.currentTimeMillis() + 20000;
        while (view.phase != 40 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            idle();
        }
        assertEquals(40, view.phase);
        assertEquals(slot, view.cursor.x);
        int kind = ((ArrayList<Integer>) field(hint, "slotValues")).get(slot);
        assertSame(((Bitmap[]) field(view, "textBitmaps"))[kind], field(view, "currentText"));

        tap(view, (android.graphics.Rect) field(view, "buttonRect"));
        assertTrue(hint.isFinishing());
    }
}
