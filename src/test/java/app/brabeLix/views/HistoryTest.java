/*
 * Tests of the scan history: HistoryActivity's list, its swipe-to-reveal Delete and Save actions,
 * the full-image viewer's pinch zoom, and HistoryDb trimming. setUp stores three records, one per
 * day 1 to 3, where day 2 has type "F" and only day 3 has a link. Their image paths point into
 * MainActivity.storageDir, but the files are written only by writeImage. ContextUtil.testCode and
 * historyLimit are static and decide which records are listed and kept.
 */
package app.brabeLix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.brabeLix.AppHost;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.data.HistoryDb;
import app.brabeLix.data.HistoryRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private AppHost host;
    /**
     * Index 0 to 2 holds the image of day 1 to 3, matching the records written in setUp.
     */
    private final List<File> images = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // A limit of 10 keeps all three records; tests that need trimming lower it.
        ContextUtil.historyLimit = 10;
        HistoryDb db = new HistoryDb();
        for (int day = 1; day <= 3; day++) {
            File image = new File(MainActivity.storageDir, "ireadScanImg" + day + "_tag.jpg");
            images.add(image);
            // The time of day is the same, so the day alone orders the records, which makes day 3
            // the newest.
            db.insert(new HistoryRecord("Product " + day, R.string.certification_success_msg, day == 2 ? "F" : "S",
                    image.getPath(), "2026-12-0" + day + " 10:00:00", day == 3 ? "http://127.0.0.1/p3" : ""));
        }
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Robolectric's legacy graphics can't decode a file into an ImageView on SDK 35, so a record's
     * image is written only once its row has been drawn.
     */
    private File writeImage(int index) throws Exception {
        try (FileOutputStream out = new FileOutputStream(images.get(index))) {
            ScanTest.qrPng("TAG-000" + (index + 1), 60, out);
        }
        return images.get(index);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's items rather than the drawn rows, so rows scrolled out of view are
        // counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((HistoryRecord) list.getAdapter().getItem(i)).title);
        return titles;
    }

    private static void swipeLeft(ListView list, int row) {
        View child = list.getChildAt(row);
        // The swipe runs along the row's vertical centre so every event lands on that row.
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger moves from 20 px inside the right edge to 20 px from the left over 100 ms;
        // the final wait lets the row's reveal finish before the test looks at it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y, 0));
        AppHost.waitFor(() -> true);
    }

    @Test
    public void historyListsScansNewestFirstAndSwipeDeletesRowRecordAndImage() throws Exception {
        HistoryActivity history = AppHost.launch(HistoryActivity.class);
        ListView list = history.findViewById(R.id.lv_history_list);
        // Product 2 is missing because its type is "F", and the default test code does not list
        // that type.
        assertEquals(List.of("Product 3", "Product 1"), titles(list));

        swipeLeft(list, 1);
        // While a row is swiped open, back is turned off so it cannot leave the screen with the
        // row half shown.
        assertFalse(history.backEnabled);
        assertTrue(AppHost.texts(history).contains("Delete"));
        // Under the default test code a swiped row offers Delete only.
        assertFalse(AppHost.texts(history).contains("Save"));
        // The image is written just before deleting, so the deletion of the file can be checked.
        writeImage(0);
        AppHost.clickText(list, "Delete");

        assertEquals(List.of("Product 3"), titles(list));
        assertTrue(history.backEnabled);
        assertFalse(images.get(0).exists());
        // Querying with "0010" lists every type: Product 2 and Product 3 remain, which shows
        // Product 1's record left the database along with its row.
        assertEquals(2, new HistoryDb().queryRecords("0010").size());
        assertFalse(AppHost.texts(history).contains("Delete"));

        // Product 3 has a link, so tapping it first asks in a dialog; OK opens the link.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.waitFor(() -> true);
        AppHost.clickInDialog("OK");
        assertEquals("http://127.0.0.1/p3", shadowOf(host.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void testCodeZeroZeroOneZeroListsEveryTypeSavesToTheGalleryAndShowsTheFullImage() throws Exception {
        ContextUtil.testCode = "0010";
        // With the limit at 2 and every type listed, the two newest records show: days 3 and 2.
        ContextUtil.historyLimit = 2;
        HistoryActivity history = AppHost.launch(HistoryActivity.class);
        ListView list = history.findViewById(R.id.lv_history_list);
        assertEquals(List.of("Product 3", "Product 2"), titles(list));

        swipeLeft(list, 1);
        AppHost.clickText(list, "Save");
        // Save announces the image to the media scanner by broadcast, and the row stays in the
        // list.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(host.app).getBroadcastIntents().get(0).getAction());
        assertEquals(2, titles(list).size());

        writeImage(1);
        // Row 1 holds no link, so the tap opens the image viewer with the record's path in the
        // "imgPath" extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent image = shadowOf(host.app).getNextStartedActivity();
        assertEquals(images.get(1).getPath(), image.getStringExtra("imgPath"));
        HistoryImageViewActivity viewer = host.launchIntent(image);
        ScaleImageView picture = viewer.findViewById(R.id.iv_history_img);
        // 60 is the size qrPng was asked for in writeImage.
        assertEquals(60, picture.getDrawable().getIntrinsicWidth());

        // The scale before the pinch is the fitted one; the zoom is judged against it.
        float fitted = scaleOf(picture);
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        // Both fingers stay centred on x 150 while the gap grows from 100 to 300 to 600 px, six
        // times the starting gap; the test asks for more than 1.5 times the fitted scale.
        pinch(picture, t, MotionEvent.ACTION_DOWN, 1, pointers, 100);
        // ACTION_POINTER_DOWN needs the new finger's index in the bits above
        // ACTION_POINTER_INDEX_SHIFT; index 1 is the second finger.
        pinch(picture, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pointers, 100);
        pinch(picture, t + 50, MotionEvent.ACTION_MOVE, 2, pointers, 300);
        pinch(picture, t + 100, MotionEvent.ACTION_MOVE, 2, pointers, 600);
        assertEquals(ImageView.ScaleType.MATRIX, picture.getScaleType());
        assertTrue(scaleOf(picture) > 1.5f * fitted);
    }

    private static float scaleOf(ImageView picture) {
        float[] values = new float[9];
        // An ImageView's matrix is 3 by 3; MSCALE_X is its horizontal scale, which stands for the
        // zoom here.
        picture.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static void pinch(View view, long time, int action, int count, MotionEvent.PointerProperties[] pointers, float spread) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 150 - spread / 2;
        coords[1].x = 150 + spread / 2;
        coords[0].y = coords[1].y = 200;
        // The count says how many of the two pointer entries are live: 1 for the first finger
        // down, 2 afterwards.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void trimKeepsTheNewestScansBelowTheCapAndTheirImages() throws Exception {
        // All three images are written so the trim's file deletions can be seen.
        for (int i = 0; i < 3; i++) writeImage(i);
        ContextUtil.historyLimit = 2;
        // With the limit at 2, trimming drops the oldest record, day 1, and deletes its image; the
        // two newer records keep theirs.
        new HistoryDb().trimOldRecords();
        List<HistoryRecord> left = new HistoryDb().queryRecords("0010");
        assertEquals(2, left.size());
        assertEquals("Product 3", left.get(0).title);
        assertEquals("Product 2", left.get(1).title);
        assertFalse(images.get(0).exists());
        assertTrue(images.get(1).exists() && images.get(2).exists());
    }
}
