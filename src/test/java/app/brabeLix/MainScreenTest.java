/*
 * Robolectric tests of the main screen and of behaviour shared by several screens, run against
 * BackendStub's default data; each test gets a fresh AppHost and a token. launchMain starts
 * MainActivity and waits for the server settings to arrive, which the later asserts depend on.
 * Other tests check the start intent a click leaves rather than launching the target.
 */
package app.brabeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.brabeLix.data.HistoryDb;
import app.brabeLix.data.HistoryRecord;
import app.brabeLix.utils.SharedPrefs;
import app.brabeLix.views.HistoryActivity;
import app.brabeLix.views.MainActivity;
import app.brabeLix.views.NoticeActivity;
import app.brabeLix.views.OptionActivity;
import app.brabeLix.views.ScanActivity;
import app.brabeLix.views.ScanErrorActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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

    private MainActivity launchMain() {
        // Zeroed first because the static keeps the last test's value. The wait then sees the
        // stub's 3 arrive, which shows the settings were applied.
        ContextUtil.countGenuine = 0;
        MainActivity main = AppHost.launch(MainActivity.class);
        // Fails the test if the settings do not land within ten seconds.
        assertTrue(AppHost.waitFor(() -> ContextUtil.countGenuine == 3));
        return main;
    }

    @Test
    public void mainScreenTakesTheServerSettingsAndShowsTheNoticeUntilTold() {
        launchMain();
        assertEquals(3, ContextUtil.countNotGenuine);
        assertEquals(20, ContextUtil.timeoutGenuine);
        assertEquals(70, ContextUtil.pixelMatchingLevel);
        assertTrue(AppHost.dialogTexts().contains("Welcome! Scan a tag to check a product."));
        // Close only dismisses; the next launch shows the notice again.
        AppHost.clickInDialog("Close");
        assertTrue(AppHost.dialogTexts().isEmpty());

        launchMain();
        // Stores the notice id; the launch after it shows no notice.
        AppHost.clickInDialog("Don't show again");
        assertEquals("1", new SharedPrefs().getString("announ_id"));

        launchMain();
        assertTrue(AppHost.dialogTexts().isEmpty());
    }

    @Test
    public void newerServerVersionPromptsTheUpdateAndClearsOldScans() throws Exception {
        // Version 5 brings no update prompt: once the notice closes, no dialog is left.
        host.backend.data.getAsJsonObject("settings").addProperty("version", "5");
        launchMain();
        AppHost.clickInDialog("Close");
        // The sleep gives work off the main thread time to post a dialog before the looper is
        // idled.
        Thread.sleep(300);
        AppHost.waitFor(() -> true);
        assertTrue(AppHost.dialogTexts().isEmpty());

        // A file named like a capture, plus a history row, both expected to be removed by the
        // update path.
        File scan = new File(MainActivity.storageDir, "ireadScanImg1_tag.jpg");
        assertTrue(scan.createNewFile());
        new HistoryDb().insert(new HistoryRecord("Blue Bottle", R.string.certification_success_msg, "S", scan.getPath(), "2026-12-01 10:00:00", ""));
        // Raising the version to 99 makes the update prompt appear; the notice content is emptied.
        host.backend.data.getAsJsonObject("settings").addProperty("version", "99");
        host.backend.data.getAsJsonObject("settings").addProperty("content", "");
        MainActivity main = launchMain();
        assertTrue(AppHost.waitFor(() -> AppHost.dialogTexts().contains(main.getString(R.string.update_use))));

        // Choosing update opens the store page and clears the old scans: the file, the history
        // records and the exist_img flag. The flag is read with default true, so false proves it
        // was written. The main screen then finishes.
        AppHost.clickInDialog(main.getString(R.string.update));
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=app.brabeLix", store.getDataString());
        assertFalse(scan.exists());
        assertTrue(new HistoryDb().queryRecords("0010").isEmpty());
        assertFalse(new SharedPrefs().getBoolean("exist_img", true));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceLeavesAndScanOpensTheScanner() throws Exception {
        MainActivity main = launchMain();
        // The first back only shows a toast; a second press shortly after finishes the screen.
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(200);
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main = launchMain();
        // Only the start intent is checked; the scanner is not brought up.
        AppHost.click(main.findViewById(R.id.btn_scan));
        assertEquals(ScanActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sideMenuOpensFromTheTitleBarAndItsRowsOpenTheirScreens() {
        MainActivity main = launchMain();
        // The notice row is shown only while the side menu is open.
        assertFalse(main.findViewById(R.id.ll_notice).isShown());
        AppHost.click(main.findViewById(R.id.ibt_menu));
        assertTrue(main.findViewById(R.id.ll_notice).isShown());
        AppHost.click(main.findViewById(R.id.ibt_close));
        // Waited on because the menu may need more than one looper pass to close.
        AppHost.waitFor(() -> !main.findViewById(R.id.ll_notice).isShown());
        assertFalse(main.findViewById(R.id.ll_notice).isShown());

        int[] rows = {R.id.ll_notice, R.id.ll_history, R.id.ll_option};
        Class<?>[] screens = {NoticeActivity.class, HistoryActivity.class, OptionActivity.class};
        // Each round reopens the menu and checks the screen its row starts.
        for (int i = 0; i < rows.length; i++) {
            AppHost.click(main.findViewById(R.id.ibt_menu));
            AppHost.click(main.findViewById(rows[i]));
            assertEquals(screens[i].getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void titleBarBackSwipeBackAndVolumeKeys() {
        NoticeActivity notice = AppHost.launch(NoticeActivity.class);
        AppHost.click(notice.findViewById(R.id.ibt_back));
        assertTrue(notice.isFinishing());

        NoticeActivity swiped = AppHost.launch(NoticeActivity.class);
        long t = SystemClock.uptimeMillis();
        // A 650-pixel rightward drag in 110 ms, starting near the left edge, counts as a back
        // swipe.
        swiped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 700, 400, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 700, 400, 0));
        assertTrue(swiped.isFinishing());

        // A long swipe over the open side menu does not go back, nor does a tap once it is closed.
        ContextUtil.tagImagePath = "";
        // Cleared so this screen starts without a capture path from an earlier test.
        ScanErrorActivity menuOpen = AppHost.launch(ScanErrorActivity.class);
        AppHost.click(menuOpen.findViewById(R.id.ibt_menu));
        menuOpen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        menuOpen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 700, 400, 0));
        menuOpen.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 700, 400, 0));
        assertFalse(menuOpen.isFinishing());
        AppHost.click(menuOpen.findViewById(R.id.ibt_close));
        menuOpen.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 300, 400, 0));
        menuOpen.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 550, MotionEvent.ACTION_UP, 300, 400, 0));
        assertFalse(menuOpen.isFinishing());

        NoticeActivity keys = AppHost.launch(NoticeActivity.class);
        AudioManager audio = (AudioManager) keys.getSystemService(Context.AUDIO_SERVICE);
        // From 5, each volume key is consumed and moves the music stream by one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(keys.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(keys.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
