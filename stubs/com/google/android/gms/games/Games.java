// Stand-in for Google Play Games' Games: the same as com.google.android.gms.games.b_2.
package com.google.android.gms.games;

public class Games extends b_2 {
}
