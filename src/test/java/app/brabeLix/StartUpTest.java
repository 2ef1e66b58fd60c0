/*
 * Robolectric tests of the start-up chain: the splash screen's permission, network, GPS and
 * backend checks, first-start terms acceptance, and the location service that feeds request
 * parameters. Each test gets a fresh AppHost in setUp and stops it in tearDown. Its static helpers
 * launch activities, wait on conditions, read dialog texts and click, and next() hands back the
 * activity the previous step started. Tests read static fields of RequestParams and ContextUtil
 * directly, so a test that changes one restores it itself.
 */
package app.brabeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import app.brabeLix.data.RequestParams;
import app.brabeLix.service.LocationService;
import app.brabeLix.views.AcceptTermsActivity;
import app.brabeLix.views.MainActivity;
import app.brabeLix.views.SplashActivity;
import app.brabeLix.views.TermsActivity;

import com.suke.widget.SwitchButton;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Built anew for every test and stopped after it, so no activity, dialog or backend state
     * carries into the next test.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstStartAsksForTermsThenReachesMainScreen() {
        // The returned splash is not kept: with the terms not yet accepted the chain moves on by
        // itself, and next() picks up the AcceptTermsActivity it starts.
        AppHost.launch(SplashActivity.class);
        AcceptTermsActivity terms = host.next();
        TextView text = terms.findViewById(R.id.tv_terms_context);
        // The terms text is not there at once, so the check polls rather than reading it straight
        // away.
        assertTrue(AppHost.waitFor(() -> text.getText().toString().startsWith("Terms of use")));

        TextView accept = terms.findViewById(R.id.tv_accept);
        // Before the switch is touched the accept label has this fixed colour; toggling the switch
        // recolours it to R.color.appName, which the wait below checks.
        assertEquals(Color.parseColor("#a9a9a9"), accept.getCurrentTextColor());
        ((SwitchButton) terms.findViewById(R.id.sb_accept)).toggle();
        assertTrue(AppHost.waitFor(() -> accept.getCurrentTextColor() == terms.getResources().getColor(R.color.appName)));

        // Closing with the switch on returns to the splash, which now passes the terms check and
        // starts MainActivity; both are taken in that order.
        AppHost.click(terms.findViewById(R.id.btn_close));
        SplashActivity splash = host.next();
        MainActivity main = host.next();
        // Both values are filled by the start-up requests answered by the host's backend, so they
        // prove the chain reached the backend before the main screen.
        assertEquals(Arrays.asList("TAG-0001", "TAG-0002"), RequestParams.tagList);
        // The host's telephony reports no device id.
        assertEquals("None" + ContextUtil.appCode, RequestParams.uuid);
        // Only prints the main screen's texts for inspection; nothing is asserted on them.
        System.out.println(AppHost.texts(main));
    }

    @Test
    public void closingWithoutTheSwitchShowsTheMustAcceptDialog() {
        // Launched directly, so the switch stays off and closing has to be refused.
        AcceptTermsActivity terms = AppHost.launch(AcceptTermsActivity.class);
        AppHost.click(terms.findViewById(R.id.btn_close));
        assertTrue(AppHost.dialogTexts().contains(terms.getString(R.string.terms_dialog_msg)));
        AppHost.clickInDialog("OK");
        // OK only dismisses the dialog: the activity must stay open so the user can still accept.
        assertTrue(AppHost.dialogTexts().isEmpty());
        assertFalse(terms.isFinishing());
    }

    @Test
    public void deniedPermissionsShowTheSettingsDialog() {
        // Only the camera is denied, so the splash's request is expected to hold exactly that one
        // permission.
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));

        // The system's answer is fed in by hand because Robolectric does not answer a permission
        // request on its own.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.waitFor(() -> true);
        assertTrue(AppHost.dialogTexts().contains(splash.getString(R.string.check_pop_permissions_msg)));
        // Denied for good: the resume after the answer neither asks again nor stacks a dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        AppHost.waitFor(() -> true);
        assertSame(request, shadowOf(splash).getLastRequestedPermission());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Back from the settings, the chain asks again.
        AppHost.clickInDialog(splash.getString(R.string.button_setting));
        // The settings button opens this app's details page in the system settings rather than the
        // general settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
        controller.pause().resume();
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // A different request object proves a fresh request was made, not the old one seen again.
        assertNotSame(request, again);
        splash.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.waitFor(() -> true);
        // After a second denial the quit button ends the splash, so the app cannot go on without
        // the permission.
        AppHost.clickInDialog(splash.getString(R.string.button_quit));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkShowsTheNetworkDialog() {
        // A null active network is how the connectivity shadow reports no connection at all.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = AppHost.launch(SplashActivity.class);
        AppHost.waitFor(() -> true);
        assertTrue(AppHost.dialogTexts().contains(splash.getString(R.string.check_pop_network_msg)));
        AppHost.clickInDialog(splash.getString(R.string.button_setting));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
    }

    @Test
    public void gpsOffShowsTheGpsDialog() {
        // Only the GPS provider is turned off; the dialog must name GPS, not location in general.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashActivity splash = AppHost.launch(SplashActivity.class);
        AppHost.waitFor(() -> true);
        assertTrue(AppHost.dialogTexts().contains(splash.getString(R.string.check_pop_gps_msg)));
        AppHost.clickInDialog(splash.getString(R.string.button_setting));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
    }

    @Test
    public void backendFaultShowsTheErrorDialog() {
        // A changed app code makes the host's backend answer with a fault, which the splash shows
        // with the backend's code and message.
        ContextUtil.appCode = "VA0000";
        try {
            SplashActivity splash = AppHost.launch(SplashActivity.class);
            assertTrue(AppHost.waitFor(() -> AppHost.dialogTexts().contains("2.0 - unsupported app version")));
            AppHost.clickInDialog("ok");
            assertTrue(splash.isFinishing());
        } finally {
            // Restored in finally so the changed code cannot leak into later tests even when an
            // assertion fails.
            ContextUtil.appCode = "VA0011";
        }
    }

    @Test
    public void locationFixTravelsEncryptedWithTheNextRequest() {
        AppHost.launch(SplashActivity.class);
        // Robolectric only records startService, so the test takes the recorded intent and creates
        // and starts the service itself.
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.25);
        // simulateLocation hands the fix to the listeners the service registered on the location
        // manager.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The service stores the coordinates as strings, so 37.5 becomes "37.5" in
        // RequestParams.gpsLat.
        assertTrue(AppHost.waitFor(() -> "37.5".equals(RequestParams.gpsLat)));
        assertEquals("127.25", RequestParams.gpsLon);

        // TermsActivity is launched only because it sends a backend request, which must carry the
        // stored coordinates in encrypted form.
        AppHost.launch(TermsActivity.class);
        assertTrue(AppHost.waitFor(() -> "37.5".equals(sent("gpsLat"))));
        assertEquals("127.25", sent("gpsLon"));
    }

    /**
     * Decrypts one field of the last request the host's backend received. Any exception, such as
     * before a request with that field has arrived, gives null, so the waitFor calls above keep
     * polling instead of failing.
     */
    private String sent(String field) {
        try {
            return host.backend.decrypt(host.backend.lastParams.get(field));
        } catch (Exception e) {
            return null;
        }
    }
}
