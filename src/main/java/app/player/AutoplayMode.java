/*
 * Declares six autoplay setting constants, with no fields or methods attached.
 */
package app.player;

public enum AutoplayMode {
    ONLY_AUTOPLAY,
    AUTOPLAY_IF_AD_PRESENT,
    AUTOPLAY_ON_WIFI_ONLY,
    AUTOPLAY_IF_AD_AND_WIFI,
    AUTOPLAY_NO_AD,
    AUTOPLAY_NONE
}
