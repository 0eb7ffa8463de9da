/*
 * Groups the string names used for ad events as public constants, with @Keep marking the class so
 * code shrinking keeps it.
 */
package tv.brid.sdk.player;

import androidx.annotation.Keep;

/**
 * Names of the ad events.
 */
@Keep
public class AdEvents {
    public final static String AD_ERROR = "adError";
    public final static String AD_ERROR_ANALYTICS = "adErrorAnalytics";
    public final static String AD_IMPRESSION = "adImpression";
    public final static String AD_END = "adEnd";
    public final static String AD_PLAY = "playAd";
    public final static String AD_UNIT_COMPLETE = "adUnitComplete";
    public final static String AD_UNIT_REQUEST = "adUnitRequest";
}
