/*
 * Checks the Battle screen with saved career files: a team tap opens a fee dialog, confirming
 * takes the fee and starts MainActivity in battle mode, and race results change gold and unlocks.
 * The tests compare gold read through CareerStatus and the Battle view's dialogState values after
 * each tap.
 */
package jp.fenlenor.clutchmeet;

import static jp.fenlenor.clutchmeet.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {
    // picks a team and confirms its fee (and a coupon, when one is offered)
    static IntentForResult fight(Battle battle, int team) {
        Battle.BattleView view = screen(battle);
        tap(view, view.teamButtons[team]);
        tap(view, view.dialogRect.left + 1, view.dialogRect.bottom - 1);
        if (view.dialogState >= 20) tap(view, view.dialogRect);
        return started(battle, MainActivity.class);
    }

    @Test
    public void aTeamCostsItsFeeAndStartsTheRaceWithItsLevelAndTheParts() throws Exception {
        // Stored part levels reach the intent one lower: carEngine 3 becomes carEnginePower 2 and
        // busTire 1 becomes 0.
        write("careerStatus.dat", "gold:1000\r\ncarEngine:3\r\ncarTire:2\r\ncarBody:4\r\nbusEngine:5\r\nbusTire:1\r\nbusBody:2\r\n");
        Battle battle = start(Battle.class);
        Battle.BattleView view = screen(battle);
        tap(view, view.teamButtons[1]);
        assertEquals(11, view.dialogState);
        // The lower right of the dialog cancels: the dialog closes and nothing is started.
        tap(view, view.dialogRect.right - 1, view.dialogRect.bottom - 1);
        assertEquals(0, view.dialogState);
        assertNull(started(battle));

        IntentForResult request = fight(battle, 1);
        // Team 1 costs 20 gold here: 1000 becomes 980.
        assertEquals(980, new CareerStatus(battle).gold);
        // Battle starts the race with request code 2 and comLevel set to the team index plus one.
        assertEquals(2, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("taisen", false));
        assertEquals(2, request.intent.getIntExtra("comLevel", 0));
        int[] levels = {2, 1, 3, 4, 0, 1};
        String[] names = {"carEnginePower", "carTire", "carBody", "busEnginePower", "busTire", "busBody"};
        for (int i = 0; i < 6; i++) assertEquals(names[i], levels[i], request.intent.getIntExtra(names[i], -1));
    }

    @Test
    public void winsPayRewardAndFeeAndTheThirdWinUnlocksTheNextTeam() throws Exception {
        start(menu.class);
        write("careerStatus.dat", "gold:1000\r\n");
        Battle battle = start(Battle.class);
        Battle.BattleView view = screen(battle);
        result(battle, fight(battle, 0), Activity.RESULT_OK, win(false));
        // A lost race against team 0 leaves 1000 - 5 = 995 gold.
        assertEquals(995, new CareerStatus(battle).gold);

        for (int i = 0; i < 3; i++) {
            // A dialogState of -1 left over from an earlier result is closed before the next team
            // tap.
            if (view.dialogState == -1) tap(view, view.dialogRect);
            tap(view, view.teamButtons[2]);
            // While team 2 is still locked, tapping it opens no dialog.
            assertEquals(0, view.dialogState);
            result(battle, fight(battle, 1), Activity.RESULT_OK, win(true));
        }
        // Three wins against team 1 add 300 in all, 100 net for each race.
        assertEquals(1295, new CareerStatus(battle).gold);
        // The third win opens dialog 2, and after that team 2 shows dialog 12 instead of nothing.
        assertEquals(2, view.dialogState);
        tap(view, view.dialogRect);
        assertEquals(0, view.dialogState);
        assertTrue(menu.apiClient.unlocked.contains("CgkIgPbSyeocEAIQCg"));
        tap(view, view.teamButtons[2]);
        assertEquals(12, view.dialogState);
    }

    @Test
    public void tooLittleGoldShowsTheNoMoneyDialog() throws Exception {
        write("careerStatus.dat", "gold:10\r\n");
        Battle battle = start(Battle.class);
        Battle.BattleView view = screen(battle);
        tap(view, view.teamButtons[1]);
        // With 10 gold, team 1 gets dialog 1 and no race is started.
        assertEquals(1, view.dialogState);
        tap(view, view.dialogRect);
        assertEquals(0, view.dialogState);
        assertNull(started(battle));
    }

    @Test
    public void thePartsButtonGoesBackToCareerWhichOpensTheShop() throws Exception {
        Career career = start(Career.class);
        Career.CareerView careerView = screen(career);
        tap(careerView, careerView.buttonRects.get(0));
        IntentForResult request = started(career, Battle.class);
        Battle poor = start(Battle.class, request.intent);
        tap(screen(poor), ((Battle.BattleView) screen(poor)).partsButton);
        // The first Battle stays open when the parts button is tapped.
        assertFalse(poor.isFinishing());

        write("careerStatus.dat", "gold:300\r\n");
        Battle battle = start(Battle.class, request.intent);
        tap(screen(battle), ((Battle.BattleView) screen(battle)).partsButton);
        // With 300 gold the same tap finishes Battle, and after that result Career opens Shop with
        // request code 2.
        assertTrue(battle.isFinishing());
        result(career, request, battle);
        assertEquals(2, started(career, Shop.class).requestCode);
    }
}
