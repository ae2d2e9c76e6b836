/*
 * Runs the race screen under the scripted pedal and throttle of Screens.race and checks what each
 * caller does with the outcome. In Practice, a faster car run writes its time to best.dat, and a
 * slower one leaves that time. In Battle, a won race raises gold to 150 and a stalled one then
 * takes 5. Pressing hard with a slow release breaks the damper and ends a practice run early with
 * no record and no result, while the tutorial keeps running.
 */
package jp.fenlenor.clutchmeet;

import static jp.fenlenor.clutchmeet.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

// The race screen as Practice and Battle start it.
@RunWith(RobolectricTestRunner.class)
public class RaceTest {
    @Test
    public void practiceRunWritesItsBestTimeAndASlowerRunLeavesIt() throws Exception {
        Practice practice = start(Practice.class);
        Practice.MenuView menuView = screen(practice);
        tap(menuView, menuView.carRect);
        // Throttle 0.65 while slipping, pedal held 5 ticks and released over 10, then full
        // throttle.
        MainActivity fast = race(started(practice).intent, false, 0.65f, 5, 10, 1f);
        assertEquals(2, fast.state);
        int time = fast.ticks * 3;
        assertEquals("bus:99999\nrcar:" + time + "\n", read("best.dat"));
        leave(fast);
        assertTrue(fast.isFinishing());

        tap(menuView, menuView.carRect);
        // Half throttle and a pedal held 20 ticks and released over 30 give a slower finish.
        MainActivity slow = race(started(practice).intent, false, 0.5f, 20, 30, 1f);
        assertEquals(2, slow.state);
        assertTrue(slow.ticks * 3 > time);
        assertEquals("bus:99999\nrcar:" + time + "\n", read("best.dat"));
    }

    @Test
    public void aBattleWonPaysTheRewardAndAStalledOneDoesNot() throws Exception {
        Battle battle = start(Battle.class);
        Battle.BattleView view = screen(battle);
        tap(view, view.teamButtons[0]);
        // A tap just inside the dialog's bottom-left corner confirms the battle and starts the
        // race.
        tap(view, view.dialogRect.left + 1, view.dialogRect.bottom - 1);
        IntentForResult request = started(battle);
        MainActivity won = race(request.intent, false, 0.65f, 5, 10, 1f);
        assertTrue(won.won);
        leave(won);
        result(battle, request, won);
        assertEquals(150, new CareerStatus(battle).gold);

        tap(view, view.teamButtons[0]);
        tap(view, view.dialogRect.left + 1, view.dialogRect.bottom - 1);
        request = started(battle);
        // Throttle stays at 0.2 the whole way; state 3 is the race ending without a finish.
        MainActivity stalled = race(request.intent, false, 0.2f, 5, 10, 0.2f);
        assertEquals(3, stalled.state);
        leave(stalled);
        result(battle, request, stalled);
        assertEquals(145, new CareerStatus(battle).gold);
    }

    @Test
    public void aBrokenDamperEndsARunButNotTheTutorial() throws Exception {
        Practice practice = start(Practice.class);
        Practice.MenuView menuView = screen(practice);
        tap(menuView, menuView.carRect);
        // Full throttle with the pedal released over 200 ticks breaks the damper before tick 60.
        // The run ends in state 3, best.dat is never created, and no result intent is set.
        MainActivity broken = race(started(practice).intent, false, 1f, 5, 200, 1f);
        assertEquals(3, broken.state);
        assertTrue(((ClutchSimulator) field(broken, "simulator")).isDamperBroken());
        assertTrue(broken.ticks < 60);
        assertFalse(context().getFileStreamPath("best.dat").exists());
        leave(broken);
        assertTrue(broken.isFinishing());
        assertNull(shadowOf(broken).getResultIntent());

        // The setsumei extra starts the tutorial with no vehicle tap. A single pointer-down with
        // half pedal and full throttle is held, and after 60 ticks it is still in state 1.
        MainActivity tutorial = start(MainActivity.class, new android.content.Intent(context(), MainActivity.class).putExtra("setsumei", 1));
        MainActivity.RaceView view = screen(tutorial);
        slide(view, android.view.MotionEvent.ACTION_POINTER_DOWN, 0.5f, 1f);
        long deadline = System.currentTimeMillis() + 20000;
        while (tutorial.ticks < 60 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            idle();
        }
        assertTrue(tutorial.ticks >= 60);
        assertEquals(1, tutorial.state);
    }
}
