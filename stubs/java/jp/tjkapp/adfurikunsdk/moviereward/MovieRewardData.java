/*
 * Stand-in for the Adfurikun SDK's data on a movie reward (not served); with no ads served it
 * holds nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData {
}
