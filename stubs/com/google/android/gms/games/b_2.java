// Stand-in for Google Play Games (com.google.android.gms.games.b_2): achievements and leaderboards
// kept by the stand-in client; their screens are Intents that nothing outside the app answers.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.f;

public class b_2 {
    public static final String f = "games";
    public static final String d = "games.scope";
    public static final Achievements h = new Achievements();
    public static final Leaderboards i = new Leaderboards();

    public static class Achievements {
        public void a(f client, String id) {
            if (client.g() && !client.unlocked.contains(id)) client.unlocked.add(id);
        }

        public Intent a(f client) {
            return new Intent("com.google.android.gms.games.ACHIEVEMENTS");
        }
    }

    public static class Leaderboards {
        public Intent a(f client) {
            return new Intent("com.google.android.gms.games.LEADERBOARDS");
        }
    }
}
