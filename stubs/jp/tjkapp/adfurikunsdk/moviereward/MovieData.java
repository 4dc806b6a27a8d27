// Stand-in for the Adfurikun SDK's movie data: the network that played the ad.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieData {
    public String adnetworkKey;
    public String adnetworkName;
}
