// Stand-in for the adfurikun movie reward SDK's data about a played movie; nothing is read from it.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData {
}
