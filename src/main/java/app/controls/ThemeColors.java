/*
 * Single shared holder of the theme's accent colour; the value stays 0 until setAccentColor stores
 * one.
 */
package app.controls;

/**
 * The accent colour the player's theme sets.
 */
public final class ThemeColors {

    private static final ThemeColors INSTANCE = new ThemeColors();

    private int accentColor;

    private ThemeColors() {}

    public static ThemeColors getInstance() {
        return INSTANCE;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }
}
