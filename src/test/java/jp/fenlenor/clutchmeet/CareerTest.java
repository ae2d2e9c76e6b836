/*
 * Checks the Career screen's buttons, dialogs and hidden corner gesture using career files written
 * before each start. The buttons open Battle, Shop or Tournament with request codes 1, 2 and 3,
 * and the tournament opens only with enough gold or a saved tournamentOk flag. The reset and hint
 * tests follow dialogState through confirm and cancel taps, including the case where the rewarded
 * ad is not loaded yet.
 */
package jp.fenlenor.clutchmeet;

import static jp.fenlenor.clutchmeet.Screens.*;
import static org.junit.Assert.*;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CareerTest {
    @Test
    public void battleShopAndTournamentOpenTheirScreens() throws Exception {
        Career career = start(Career.class);
        Career.CareerView view = screen(career);
        tap(view, view.buttonRects.get(0));
        assertEquals(1, started(career, Battle.class).requestCode);
        tap(view, view.buttonRects.get(1));
        assertEquals(2, started(career, Shop.class).requestCode);
        tap(view, view.buttonRects.get(2));
        assertNull(started(career));
        // With no saved status the tournament button shows dialog 2 instead of starting anything.
        assertEquals(2, view.dialogState);
        tap(view, view.dialogRect);
        assertEquals(0, view.dialogState);

        write("careerStatus.dat", "gold:1000\r\n");
        career = start(Career.class);
        view = screen(career);
        tap(view, view.buttonRects.get(2));
        assertEquals(3, started(career, Tournament.class).requestCode);

        write("careerStatus.dat", "gold:10\r\ntournamentOk:true\r\n");
        career = start(Career.class);
        view = screen(career);
        // tournamentOk opens the tournament even with 10 gold.
        tap(view, view.buttonRects.get(2));
        assertNotNull(started(career, Tournament.class));
    }

    @Test
    public void resetAsksFirstThenRestoresTheStartingStatus() throws Exception {
        write("careerStatus.dat", "gold:5000\r\ncarEngine:3\r\n");
        Career career = start(Career.class);
        Career.CareerView view = screen(career);
        tap(view, view.buttonRects.get(3));
        assertEquals(1, view.dialogState);
        // A tap at (1, 1) cancels the reset and keeps the 5000 gold.
        tap(view, 1, 1);
        assertEquals(0, view.dialogState);
        assertEquals(5000, new CareerStatus(career).gold);

        tap(view, view.buttonRects.get(3));
        tap(view, view.dialogRect);
        CareerStatus status = new CareerStatus(career);
        // A confirmed reset brings gold back to 100 and carEngine back to 1.
        assertEquals(100, status.gold);
        assertEquals(1, status.carEngine);
    }

    @Test
    public void onceATeamIsUnlockedTheHintOpensThroughARewardedAd() throws Exception {
        Career career = start(Career.class);
        assertEquals(4, ((Career.CareerView) screen(career)).buttonRects.size());

        // A file holding only 2:3 is enough to add two buttons to the starting four.
        write("careerStatus.dat", "2:3\r\n");
        career = start(Career.class);
        Career.CareerView view = screen(career);
        assertEquals(6, view.buttonRects.size());
        tap(view, view.buttonRects.get(4));
        assertEquals(3, view.dialogState);
        Rect dialog = view.dialogRect;
        // The watch area is the left third of the dialog's bottom quarter.
        Rect watch = new Rect(dialog.left, dialog.top + dialog.height() * 3 / 4, dialog.left + dialog.width() / 3, dialog.bottom);
        tap(view, watch);
        // Before the ad is loaded, watching shows dialog 4 and opens no screen; a tap in the lower
        // right then closes it.
        assertEquals(4, view.dialogState);
        assertNull(started(career));
        tap(view, (dialog.centerX() + dialog.right) / 2, dialog.bottom - 1);
        assertEquals(0, view.dialogState);

        tap(view, view.buttonRects.get(4));
        ((com.google.android.gms.ads.reward.RewardedVideoAd) field(career, "rewardedAd")).markLoaded();
        tap(view, watch);
        // Once the ad is marked loaded, the same tap opens Hint with request code 51.
        assertEquals(51, started(career, Hint.class).requestCode);
    }

    @Test
    public void tappingTheFourCornersTwiceAroundOpensHint() throws Exception {
        Career career = start(Career.class);
        Career.CareerView view = screen(career);
        Rect[] corners = corners(view.getWidth(), view.panelHeight);
        // Eight taps go twice around the corners without opening anything; the ninth tap, on the
        // first corner again, opens Hint.
        for (int i = 0; i < 8; i++) tap(view, corners[i % 4]);
        assertNull(started(career));
        tap(view, corners[0]);
        assertEquals(51, started(career, Hint.class).requestCode);
    }
}
