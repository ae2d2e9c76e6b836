/*
 * Tests the Tournament screen's bracket. enter taps start, confirms in the popup and returns the
 * race request; results are then handed back as win(true) or win(false), without running a race.
 * rankings.get(0) is the player's entry, which goes from 0 to 5 after one win and to 7 after two.
 * The first test shows three wins lead to the Champion screen and a prize. The others show a loss
 * resets tournament.dat, a won round survives leaving, leaving mid-race starts over, and entry
 * needs 1000 gold.
 */
package jp.fenlenor.clutchmeet;

import static jp.fenlenor.clutchmeet.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class TournamentTest {
    /**
     * dialogState 1 is the entry popup; a tap just inside its bottom-left corner confirms entry.
     */
    static IntentForResult enter(Tournament tournament) {
        Tournament.TournamentView view = screen(tournament);
        tap(view, view.startRect);
        assertEquals(1, view.dialogState);
        Rect popup = view.popupRect;
        tap(view, popup.left + 1, popup.bottom - 1);
        return started(tournament, MainActivity.class);
    }

    @Test
    public void entryTakes1000AndWinsClimbTheBracketToTheChampion() throws Exception {
        // The menu is started first because the unlock checks read menu.apiClient.
        start(menu.class);
        write("careerStatus.dat", "gold:2000\r\n");
        Tournament tournament = start(Tournament.class);
        Tournament.TournamentView view = screen(tournament);
        IntentForResult first = enter(tournament);
        // The entry fee is taken on entering: 2000 - 1000 = 1000.
        assertEquals(1000, new CareerStatus(tournament).gold);
        assertEquals(2, first.intent.getIntExtra("comLevel", 0));
        result(tournament, first, Activity.RESULT_OK, win(true));
        assertEquals(5, (int) view.rankings.get(0));
        assertTrue(menu.apiClient.unlocked.contains("CgkIgPbSyeocEAIQDQ"));

        // The semifinal opponent is whichever entry reached 6, at index 2 or 3, and its comLevel
        // is that index plus one.
        int semifinal = view.rankings.indexOf(6);
        assertTrue(semifinal == 2 || semifinal == 3);
        tap(view, view.startRect);
        IntentForResult second = started(tournament, MainActivity.class);
        assertEquals(semifinal + 1, second.intent.getIntExtra("comLevel", 0));
        result(tournament, second, Activity.RESULT_OK, win(true));
        assertEquals(7, (int) view.rankings.get(0));
        assertTrue(menu.apiClient.unlocked.contains("CgkIgPbSyeocEAIQDg"));

        tap(view, view.startRect);
        IntentForResult last = started(tournament, MainActivity.class);
        // The final is raced at comLevel 5.
        assertEquals(5, last.intent.getIntExtra("comLevel", 0));
        result(tournament, last, Activity.RESULT_OK, win(true));
        // The third win starts Champion with request code 50. When it comes back canceled, the
        // prize takes gold from 1000 to 7000 and the tournament finishes.
        IntentForResult champion = started(tournament, Champion.class);
        assertEquals(50, champion.requestCode);
        result(tournament, champion, Activity.RESULT_CANCELED, null);
        assertEquals(7000, new CareerStatus(tournament).gold);
        assertTrue(tournament.isFinishing());
    }

    @Test
    public void aLossEndsTheTournamentAndResetsTheBracket() throws Exception {
        write("careerStatus.dat", "gold:2000\r\n");
        Tournament tournament = start(Tournament.class);
        result(tournament, enter(tournament), Activity.RESULT_OK, win(true));
        Tournament.TournamentView view = screen(tournament);
        tap(view, view.startRect);
        result(tournament, started(tournament, MainActivity.class), Activity.RESULT_OK, win(false));
        assertTrue(tournament.isFinishing());
        // After the loss, the first five bracket entries are each back at their own index.
        assertTrue(read("tournament.dat").startsWith("0:0\n1:1\n2:2\n3:3\n4:4\n"));
    }

    @Test
    public void aWonRoundStaysWhenTheTournamentIsLeftButLeavingMidBattleStartsOver() throws Exception {
        write("careerStatus.dat", "gold:2000\r\n");
        Tournament tournament = start(Tournament.class);
        result(tournament, enter(tournament), Activity.RESULT_OK, win(true));
        // Finishing after a won round keeps the player at 5 when a new Tournament starts.
        tournament.finish();
        Tournament again = start(Tournament.class);
        Tournament.TournamentView view = screen(again);
        assertEquals(5, (int) view.rankings.get(0));

        tap(view, view.startRect);
        assertNotNull(started(again, MainActivity.class));
        // Finishing after a race has been started but before its result resets the player's entry
        // to 0.
        again.finish();
        assertEquals(0, (int) ((Tournament.TournamentView) screen(start(Tournament.class))).rankings.get(0));
    }

    @Test
    public void entryNeeds1000() throws Exception {
        write("careerStatus.dat", "gold:999\r\n");
        Tournament tournament = start(Tournament.class);
        Tournament.TournamentView view = screen(tournament);
        tap(view, view.startRect);
        // With 999 gold, dialogState 2 opens and no activity is started.
        assertEquals(2, view.dialogState);
        assertNull(started(tournament));
    }
}
