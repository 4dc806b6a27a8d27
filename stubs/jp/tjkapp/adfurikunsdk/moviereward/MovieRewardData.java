// Stand-in for the Adfurikun SDK's rewarded movie data.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData extends MovieData {
    MovieRewardData(String adnetworkKey, String adnetworkName) {
        this.adnetworkKey = adnetworkKey;
        this.adnetworkName = adnetworkName;
    }
}
