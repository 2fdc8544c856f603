/*
 * Stand-in for Play Games' leaderboards (play-services-games is not served). With a connected
 * client it keeps the submitted scores per leaderboard id and hands out an intent for the
 * leaderboard screen, which carries those scores; without one it refuses, as the service does.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {

    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final class Leaderboards {

        /** The action of the leaderboard screen's intent. */
        public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

        private final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

        public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            if (!scores.containsKey(leaderboardId)) {
                scores.put(leaderboardId, new ArrayList<Long>());
            }
            scores.get(leaderboardId).add(score);
        }

        /**
         * One long[] extra per leaderboard id: the scores submitted to it, oldest first.
         */
        public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            checkConnected(client);
            Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
            for (Map.Entry<String, List<Long>> board : scores.entrySet()) {
                long[] values = new long[board.getValue().size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = board.getValue().get(i);
                }
                intent.putExtra(board.getKey(), values);
            }
            return intent;
        }

        private static void checkConnected(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected.");
            }
        }
    }
}
