/*
 * Plays the arcade ladder through MainActivity races and checks how the next rival changes. Two
 * won races move nextRival from 0 to 2, while each race is sent the expected comLevel. A third
 * race that times out ends with ticks equal to RIVAL_TICKS[2] and no win, which puts the ladder
 * back at comLevel 1. The back area finishes the activity.
 */
package jp.fenlenor.clutchmeet;

import static jp.fenlenor.clutchmeet.Screens.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ArcadeTest {
    @Test
    public void winsMoveOnToTheNextRivalAndALossBeginsAgain() throws Exception {
        write("ini.ini", "setsumei:true\r\ntutorial:true\r\n");
        menu menu = start(menu.class);
        menu.MenuView menuView = screen(menu);
        tap(menuView, rect(menuView, "arcadeRect"));
        Arcade arcade = start(Arcade.class, started(menu, Arcade.class).intent);
        Arcade.ArcadeView view = screen(arcade);

        for (int level = 1; level <= 2; level++) {
            tap(view, view.startRect);
            IntentForResult request = started(arcade, MainActivity.class);
            assertEquals(level, request.intent.getIntExtra("comLevel", 0));
            boolean bus = level == 2;
            // The second race uses the bus and the first the car, so both vehicle choices in
            // battle mode are covered.
            MainActivity race = bus ? race(request.intent, true, 0.65f, 5, 15, 1f) : race(request.intent, false, 0.65f, 5, 10, 1f);
            assertEquals(bus, field(race, "bus"));
            assertTrue(race.won);
            leave(race);
            result(arcade, request, race);
        }
        assertEquals(2, arcade.nextRival);

        tap(view, view.startRect);
        IntentForResult request = started(arcade, MainActivity.class);
        assertEquals(3, request.intent.getIntExtra("comLevel", 0));
        MainActivity lost = race(request.intent, false, 0.4f, 20, 60, 0.4f);
        // MainActivity ends a battle run once ticks reaches the rival's count, so a slow run stops
        // at exactly that tick.
        assertEquals(MainActivity.RIVAL_TICKS[2], lost.ticks);
        assertFalse(lost.won);
        leave(lost);
        result(arcade, request, lost);
        // A loss at any step sends the ladder back to the first rival.
        assertEquals(0, arcade.nextRival);

        tap(view, view.startRect);
        assertEquals(1, started(arcade, MainActivity.class).intent.getIntExtra("comLevel", 0));
        tap(view, view.backRect);
        assertTrue(arcade.isFinishing());
    }
}
