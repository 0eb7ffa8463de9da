// Stand-in for react-native-splash-screen's SplashScreen (an npm package, not served on Maven
// Central), under its real name. The real show() puts a launch-screen dialog over the activity
// until JavaScript calls hide(); JavaScript does not run here and the app has no launch-screen
// layout, so this stand-in shows nothing and lets the activity start.
package org.devio.rn.splashscreen;

import android.app.Activity;

public class SplashScreen {
    public static void show(Activity activity) {
    }
}
