// Stand-in for Google Play Games' Games: achievements and leaderboards kept by the stand-in client;
// their screens are Intents that nothing outside the app answers.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games.scope";
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    public static class Achievements {
        public void unlock(GoogleApiClient client, String id) {
            // The id is kept only in client.unlocked, not sent to Play Games.
            if (client.isConnected() && !client.unlocked.contains(id)) client.unlocked.add(id);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.ACHIEVEMENTS");
        }
    }

    public static class Leaderboards {
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.LEADERBOARDS");
        }
    }
}
