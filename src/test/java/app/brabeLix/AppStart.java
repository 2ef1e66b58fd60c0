/*
 * Used as a start command rather than an assertion. It follows the app from SplashActivity through
 * every activity that starts on its own, and prints each one's visible texts and any dialog.
 */
package app.brabeLix;

import android.app.Activity;

import app.brabeLix.views.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the backend stand-in, launches the launcher activity
 * under Robolectric and brings up each screen the app opens, printing what it shows, until a
 * screen waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("backend stand-in at " + host.backend.url());
        Activity screen = AppHost.launch(SplashActivity.class);
        while (screen != null) {
            Activity next = null;
            try {
                // next waits up to ten seconds. Each screen is printed only after that wait, so
                // its texts include what loaded meanwhile.
                next = host.next();
            } catch (AssertionError waiting) {
                // Nothing more starts by itself: this screen waits for the user.
            }
            print(screen);
            screen = next;
        }
        host.stop();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppHost.texts(screen));
        // ShadowDialog tracks the latest dialog overall, so a dialog still showing from an earlier
        // screen can print here.
        if (!AppHost.dialogTexts().isEmpty()) System.out.println("   dialog: " + AppHost.dialogTexts());
    }
}
