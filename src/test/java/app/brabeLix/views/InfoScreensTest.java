/*
 * Tests of the notice, terms and options screens, including the test codes typed into the options
 * screen's dialog. setUp signs in first, so every screen meets a logged-in backend. Switch changes
 * are checked through SharedPrefs and the vibrator and sound shadows. Test codes change static
 * ContextUtil and RequestParams state that later screens read. Gallery is a content provider that
 * answers the image pick started by test code "0040".
 */
package app.brabeLix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.brabeLix.AppHost;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.data.RequestParams;
import app.brabeLix.utils.SharedPrefs;

import com.suke.widget.SwitchButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.signIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void noticesListOpensTheNoticeDetail() {
        NoticeActivity notices = AppHost.launch(NoticeActivity.class);
        ListView list = notices.findViewById(R.id.lv_notice_list);
        // The notices arrive from the backend after launch, so the test waits until both are in
        // the adapter.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // performItemClick needs a view, so the row view for position 1, the second notice, is
        // built from the adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        NoticeContentActivity notice = host.next();
        // The texts come in layout order: screen title, notice title, date, then body.
        assertEquals(Arrays.asList("Notices", "New products", "2026-12-10", "Two more products can be checked."), AppHost.texts(notice));
    }

    @Test
    public void termsScreenShowsTheTermsAndCloses() {
        TermsActivity terms = AppHost.launch(TermsActivity.class);
        TextView text = terms.findViewById(R.id.tv_terms_context);
        assertTrue(AppHost.waitFor(() -> text.getText().toString().startsWith("Terms of use\n\n1.")));
        AppHost.click(terms.findViewById(R.id.btn_close));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void optionsShowTheVersionAndKeepTheSwitchesWithTheirFeedback() {
        OptionActivity options = AppHost.launch(OptionActivity.class);
        assertEquals("v1.1(11)", ((TextView) options.findViewById(R.id.tv_version)).getText().toString());
        SwitchButton vibration = options.findViewById(R.id.sb_vibration);
        SwitchButton sound = options.findViewById(R.id.sb_sound);
        // With fresh preferences both switches start on.
        assertTrue(vibration.isChecked() && sound.isChecked());

        Vibrator vibrator = (Vibrator) options.getSystemService(Context.VIBRATOR_SERVICE);
        vibration.toggle();
        // The default given to getBoolean is the opposite of the value awaited, so the wait passes
        // only once the key has really been written.
        assertTrue(AppHost.waitFor(() -> !new SharedPrefs().getBoolean("vibration", true)));
        assertTrue(shadowOf(vibrator).isCancelled());
        vibration.toggle();
        assertTrue(AppHost.waitFor(() -> new SharedPrefs().getBoolean("vibration", false)));
        // Turning vibration back on vibrates for 200 ms as feedback, while turning it off cancels
        // any vibration.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());

        sound.toggle();
        assertTrue(AppHost.waitFor(() -> !new SharedPrefs().getBoolean("alarm", true)));
        // Turning sound off plays nothing; turning it on plays R.raw.video_record as feedback.
        assertFalse(shadowOf(options.soundPool).wasResourcePlayed(R.raw.video_record));
        sound.toggle();
        assertTrue(AppHost.waitFor(() -> new SharedPrefs().getBoolean("alarm", false)));
        assertTrue(shadowOf(options.soundPool).wasResourcePlayed(R.raw.video_record));

        // Vibration is left off and the screen relaunched, to show that both switches are read
        // back from the preferences.
        vibration.toggle();
        assertTrue(AppHost.waitFor(() -> !new SharedPrefs().getBoolean("vibration", true)));
        options = AppHost.launch(OptionActivity.class);
        assertFalse(((SwitchButton) options.findViewById(R.id.sb_vibration)).isChecked());
        assertTrue(((SwitchButton) options.findViewById(R.id.sb_sound)).isChecked());
        AppHost.click(options.findViewById(R.id.ll_notice));
        assertEquals(TermsActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the test-mode dialog, lets it show, types the code into its password field and
     * confirms with OK.
     */
    private static void enterTestCode(Activity options, String code) {
        AppHost.click(options.findViewById(R.id.ib_test_mode));
        AppHost.waitFor(() -> true);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pw)).setText(code);
        AppHost.clickInDialog("OK");
    }

    @Test
    public void testCodeThousandSwitchesToTheDevServerWithItsToken() {
        OptionActivity options = AppHost.launch(OptionActivity.class);
        // The token is kept so the switch to the other server can be seen as a changed token.
        String productionToken = RequestParams.token;
        enterTestCode(options, "1000");
        // No dialog left open means the code was accepted.
        assertTrue(AppHost.dialogTexts().isEmpty());
        assertEquals(SplashActivity.devUrl, ContextUtil.serverUrl);
        // The new token arrives from the other server after the switch, so the test waits for it.
        assertTrue(AppHost.waitFor(() -> !productionToken.equals(RequestParams.token)));
        // The trailing "D" in the version marks the dev server, and a relaunch still shows it.
        assertEquals("v1.1(11)D", ((TextView) options.findViewById(R.id.tv_version)).getText().toString());

        OptionActivity again = AppHost.launch(OptionActivity.class);
        assertEquals("v1.1(11)D", ((TextView) again.findViewById(R.id.tv_version)).getText().toString());
        // A further code entered while on the dev server is stored without moving back off the dev
        // server.
        enterTestCode(again, "00203");
        assertEquals("00203", ContextUtil.testCode);
        assertEquals(SplashActivity.devUrl, ContextUtil.serverUrl);
    }

    /** The gallery: answers a picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because the provider is created by Robolectric rather than by the test; set it
         * before the pick result is delivered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever Uri or projection is asked for, the answer is one row with the path in the
            // DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void testCodeZeroZeroFourZeroKeepsThePickedImageAsNv21() throws Exception {
        OptionActivity options = AppHost.launch(OptionActivity.class);
        enterTestCode(options, "0040");
        // Test code "0040" starts an image pick for a result instead of leaving the screen.
        Intent pick = shadowOf(options).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File image = new File(host.app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            ScanTest.qrPng("TAG-0001", 40, out);
        }
        Gallery.path = image.getPath();
        // Registering under MediaStore.AUTHORITY makes the picked content Uri resolve to Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        shadowOf(options).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));

        // NV21 holds a byte per pixel of Y plus half as many chroma bytes: 40 × 40 = 1600, plus
        // 800, gives 2400.
        assertEquals(40 * 40 * 3 / 2, OptionActivity.imageBytes.length);
        assertEquals("0040", ContextUtil.testCode);
    }
}
