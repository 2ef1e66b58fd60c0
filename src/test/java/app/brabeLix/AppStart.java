package app.brabeLix;

import android.app.Activity;
import android.app.Dialog;

import app.brabeLix.views.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> texts = new ArrayList<>();
            AppHost.collect(dialog.getWindow().getDecorView(), texts);
            System.out.println("   dialog: " + texts);
        }
    }
}
