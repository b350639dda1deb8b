/*
 * Stand-in for the game service's leaderboard variant constants: which time span and which
 * collection of players a score is loaded for.
 */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {

    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;

    private LeaderboardVariant() {
    }
}
