/* Stand-in for the obfuscated Google Mobile Ads SDK (play-services-ads, legacy RewardedAd API): only what the app calls. */
package b.b.b.a.a;

/**
 * Google Play services is not available on this device.
 */
public class e extends Exception {
}
