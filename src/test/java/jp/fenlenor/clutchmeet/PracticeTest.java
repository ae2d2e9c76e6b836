/*
 * Tests the Practice menu. The bus and car buttons start the race screen with the matching isbus
 * extra, and a bus run writes its time to best.dat. The recommend toggle goes back to the menu as
 * a result and is saved in ini.ini. Four hidden corner taps followed by one more wipe the best
 * times and both replay files.
 */
package jp.fenlenor.clutchmeet;

import static jp.fenlenor.clutchmeet.Screens.*;
import static org.junit.Assert.*;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    @Test
    public void theBusButtonRacesTheBusAndTheCarButtonTheCar() throws Exception {
        Practice practice = start(Practice.class);
        Practice.MenuView view = screen(practice);
        tap(view, view.busRect);
        MainActivity bus = race(started(practice).intent, true, 0.65f, 5, 15, 1f);
        assertEquals(2, bus.state);
        // The time is ticks * 3; the car's entry stays at 99999, its value when no record exists.
        assertEquals("bus:" + bus.ticks * 3 + "\nrcar:99999\n", read("best.dat"));
        tap(view, view.carRect);
        assertFalse(started(practice).intent.getBooleanExtra("isbus", true));
    }

    @Test
    public void theRecommendToggleGoesBackToMenuAndIsSaved() throws Exception {
        // Marking the explanation and the tutorial as done unlocks the practice button, which then
        // passes recommend true.
        write("ini.ini", "setsumei:true\r\ntutorial:true\r\n");
        menu menu = start(menu.class);
        menu.MenuView menuView = screen(menu);
        tap(menuView, rect(menuView, "practiceRect"));
        IntentForResult request = started(menu, Practice.class);
        assertTrue(request.intent.getBooleanExtra("recommend", false));
        Practice practice = start(Practice.class, request.intent);
        Practice.MenuView view = screen(practice);
        // Toggling and then pressing back finishes Practice. Its result, handed to the menu, saves
        // recommend:false, and the next start carries false.
        tap(view, view.recommendRect);
        back(practice);
        assertTrue(practice.isFinishing());
        result(menu, request, practice);
        assertTrue(read("ini.ini").contains("recommend:false"));
        tap(menuView, rect(menuView, "practiceRect"));
        assertFalse(started(menu, Practice.class).intent.getBooleanExtra("recommend", true));
    }

    @Test
    public void tappingTheFourCornersInTurnResetsRecordsAndReplays() throws Exception {
        write("best.dat", "bus:500\r\nrcar:400\r\n");
        write("carReplay.dat", "car");
        write("busReplay.dat", "bus");
        Practice practice = start(Practice.class);
        Practice.MenuView view = screen(practice);
        // The corners span the width and the height down to groundTop.
        Rect[] corners = corners(view.getWidth(), view.groundTop);
        for (int i = 0; i < 4; i++) tap(view, corners[i]);
        // After four taps the records are untouched. read joins lines with \n, so the file's \r\n
        // endings come back as \n.
        assertEquals("bus:500\nrcar:400\n", read("best.dat"));
        // The fifth tap, on the first corner again, completes the reset.
        tap(view, corners[0]);
        assertEquals("bus:99999\nrcar:99999\n", read("best.dat"));
        // The replay files are emptied, not removed, since read would throw on a missing file.
        assertEquals("", read("carReplay.dat"));
        assertEquals("", read("busReplay.dat"));
    }
}
