/*
 * Drives the main menu by tapping its private rects, read by reflection. The first test shows the
 * three mode buttons start nothing until the explanation page has been opened, which saves
 * setsumei:true, and a tutorial race has been finished, which saves tutorial:true. Then each
 * button starts its own screen. The second test shows the volume slider sets the volume, saves it
 * to ini.ini, and a new menu reloads it. The third shows the records button starts the Play Games
 * achievements and leaderboards screens.
 */
package jp.fenlenor.clutchmeet;

import static jp.fenlenor.clutchmeet.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void modesStayLockedUntilTheExplanationAndTheTutorialAreDone() throws Exception {
        menu menu = start(menu.class);
        menu.MenuView view = screen(menu);
        tap(view, rect(view, "arcadeRect"));
        tap(view, rect(view, "careerRect"));
        tap(view, rect(view, "practiceRect"));
        // Null means none of the three locked taps started an activity.
        assertNull(started(menu));

        tap(view, rect(view, "explanationRect"));
        tap(view, rect(view, "explanationRect"));
        // The web page is added to the root layout as its third child; back removes it, leaving
        // two, and does not finish the menu.
        FrameLayout root = (FrameLayout) view.getParent();
        assertEquals("file:///android_res/raw/setsumei.html", shadowOf((WebView) root.getChildAt(2)).getLastLoadedUrl());
        assertTrue(read("ini.ini").contains("setsumei:true"));
        back(menu);
        assertEquals(2, root.getChildCount());
        assertFalse(menu.isFinishing());
        tap(view, rect(view, "arcadeRect"));
        assertNull(started(menu));

        // After the explanation, explanationRect followed by tutorialRect starts the tutorial
        // race.
        tap(view, rect(view, "explanationRect"));
        tap(view, rect(view, "tutorialRect"));
        IntentForResult request = started(menu, MainActivity.class);
        // Car, throttle 0.65 while the clutch slips, pedal held 5 ticks and released over 10, then
        // full throttle; state 2 is a finished race.
        MainActivity tutorial = race(request.intent, false, 0.65f, 5, 10, 1f);
        assertEquals(2, tutorial.state);
        leave(tutorial);
        // tutorial:true is saved only after the race's result is handed back to the menu.
        result(menu, request, tutorial);
        assertTrue(read("ini.ini").contains("tutorial:true"));

        tap(view, rect(view, "arcadeRect"));
        assertNotNull(started(menu, Arcade.class));
        tap(view, rect(view, "careerRect"));
        assertNotNull(started(menu, Career.class));
        tap(view, rect(view, "practiceRect"));
        // Practice is started with request code 20.
        assertEquals(20, started(menu, Practice.class).requestCode);
    }

    @Test
    public void theVolumeSliderSetsTheVolumeAndSavesIt() throws Exception {
        menu menu = start(menu.class);
        menu.MenuView view = screen(menu);
        // Tapped on its own, tutorialRect opens the volume slider instead of starting a race.
        tap(view, rect(view, "tutorialRect"));
        assertTrue(view.volumeOpen);
        // The slider's top (value 1) is at 48% of menuHeight, and its travel is 42% of menuHeight.
        // So a quarter of the way down reads 0.75. With menuHeight 1000, y = 480 + 105 = 585, and
        // 1 - 105/420 = 0.75.
        tap(view, view.getWidth() * 19 / 20, view.menuHeight * 48 / 100 + (int) (0.25f * view.menuHeight * 42f / 100));
        assertEquals(0.75f, menu.volume, 0.02f);
        float volume = menu.volume;
        // A tap far from the slider closes it, and closing is what writes the volume to ini.ini.
        tap(view, 10, 10);
        assertFalse(view.volumeOpen);
        assertTrue(read("ini.ini").contains("volume:" + volume));

        // The volume is overwritten first, so the assert passes only if the new menu reads the
        // saved value back.
        menu.volume = 0.3f;
        start(menu.class);
        assertEquals(volume, menu.volume, 0f);
    }

    @Test
    public void recordsOpensAchievementsAndLeaderboards() throws Exception {
        menu menu = start(menu.class);
        menu.MenuView view = screen(menu);
        assertTrue(menu.apiClient.isConnected());
        tap(view, rect(view, "recordsRect"));
        IntentForResult leaderboards = started(menu);
        IntentForResult achievements = started(menu);
        assertEquals(102, achievements.requestCode);
        assertEquals(com.google.android.gms.games.Games.Achievements.getAchievementsIntent(menu.apiClient).getAction(), achievements.intent.getAction());
        // 103 is the leaderboards request and 102 the achievements one, each matched by the action
        // of the intent Play Games builds.
        assertEquals(103, leaderboards.requestCode);
        assertEquals(com.google.android.gms.games.Games.Leaderboards.getAllLeaderboardsIntent(menu.apiClient).getAction(), leaderboards.intent.getAction());
    }
}
