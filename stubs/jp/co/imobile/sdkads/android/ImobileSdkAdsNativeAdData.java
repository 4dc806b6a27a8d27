// Stand-in for the i-mobile SDK's native ad data (no native ads are delivered by the stand-in).
package jp.co.imobile.sdkads.android;

/**
 * Empty here, unlike the i-mobile SDK's class, which holds the native ad's content.
 */
public class ImobileSdkAdsNativeAdData {
}
