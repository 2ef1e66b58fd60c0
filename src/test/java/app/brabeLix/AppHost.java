/*
 * Prepares a Robolectric run of the app against local BackendStubs. The constructor points the
 * production, dev and server URLs at two stubs, puts storage in the app's files dir, grants
 * permissions, enables GPS and resets the static request state. Tests then sign in if needed, and
 * launch or follow activities with next and launchIntent. They drive the UI through the text and
 * click helpers, and end with stop. All waiting is done by idling the main looper.
 */
package app.brabeLix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.brabeLix.api.service.RetrofitClient;
import app.brabeLix.data.RequestParams;
import app.brabeLix.views.MainActivity;
import app.brabeLix.views.SplashActivity;

import backendstub.BackendStub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, for the tests and the start command: the backend stand-in on this machine (and
 * a second one as the dev server), permissions granted, network and GPS on, and each activity the
 * app starts brought up.
 */
public class AppHost {
    /**
     * Tests edit backend.data to change what it answers, as MainScreenTest does with its settings.
     */
    public final BackendStub backend;
    public final BackendStub devBackend;
    public final Application app = RuntimeEnvironment.getApplication();

    public AppHost() throws IOException {
        backend = new BackendStub();
        devBackend = new BackendStub();
        SplashActivity.productionUrl = backend.url();
        SplashActivity.devUrl = devBackend.url();
        ContextUtil.serverUrl = backend.url();
        // Files the app writes under storageDir, such as scan captures, land in this run's own
        // files dir.
        MainActivity.storageDir = app.getFilesDir().getPath() + "/";
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // So that LocationService's GPS requests find an enabled provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The app keeps its request state in statics, which outlive one test.
        RequestParams.token = "";
        RequestParams.tagList = null;
        RequestParams.appCode = ContextUtil.appCode;
        ContextUtil.testCode = "";
        ContextUtil.repeatScanCount = -1;
        ContextUtil.isAppRestarted = false;
    }

    /** Gets a token from the backend, as SplashActivity does before the other screens ask. */
    public void signIn() throws IOException {
        // Reads body.data.token from the reply; a missing body or a different shape throws rather
        // than leaving the token empty.
        RequestParams.token = (String) ((Map<?, ?>) RetrofitClient.getApi().fetchToken(RequestParams.buildCommonParams())
                .execute().body().get("data")).get("token");
    }

    public void stop() {
        // Runs what the last click queued, such as ButterKnife's re-enabling of clicks.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
        devBackend.stop();
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Polls in rounds: each round runs everything queued on the main looper, then sleeps 10
        // ms. A final idle after success runs what the last step queued. An interrupt gives false,
        // like a timeout. waitFor(() -> true) is thus a single idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    public static <T extends Activity> T launch(Class<T> activityClass) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass)).setup().get();
    }

    /** Waits for the app to start an activity and brings it up. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next() {
        // A one-element array lets the lambda hand out the intent. Each getNextStartedActivity
        // call removes the intent from the queue, so it is read only once.
        final Intent[] started = new Intent[1];
        if (!waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null)) {
            throw new AssertionError("no activity was started");
        }
        return launchIntent(started[0]);
    }

    /** Brings up the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launchIntent(Intent intent) {
        try {
            // The intent must name an explicit component; the class is loaded by that name.
            Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(activityClass, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts that show on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the dialog that shows last, or an empty list. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog yields an empty list, which tests use to check that it closed.
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Clicks the view and runs what the click queued. */
    public static void click(View view) {
        view.performClick();
        // Idles once, so work the click's listeners queued has run before the caller checks.
        waitFor(() -> true);
    }

    /** Clicks the view of the showing dialog whose text is the given one. */
    public static void clickInDialog(String text) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Clicks the clickable view under root whose text is the given one. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no " + text + " among " + dialogTexts());
        click(view);
    }

    private static View find(View view, String text) {
        // Searches depth-first and the first match wins. Only clickable TextViews with exactly
        // equal text count, and Buttons are TextViews.
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view drops its whole subtree; empty texts are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
