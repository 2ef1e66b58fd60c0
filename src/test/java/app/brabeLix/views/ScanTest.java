/*
 * Tests of the QR scanner and its verdicts. A fake camera is fed NV21 frames holding generated QR
 * codes, and DataProc counts reads of codes in and out of RequestParams.tagList. Results show on
 * the success, result and error screens, with history records, images and uploads checked along
 * the way. setUp fixes the thresholds at three matching reads and a time limit of 20, and clears
 * any picked image so camera frames are used. LoopThread, YuvConverter and the test-code paths are
 * checked on their own.
 */
package app.brabeLix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.brabeLix.AppHost;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.camera.DataProc;
import app.brabeLix.data.HistoryDb;
import app.brabeLix.data.HistoryRecord;
import app.brabeLix.data.RequestParams;
import app.brabeLix.utils.LoopThread;
import app.brabeLix.utils.SharedPrefs;
import app.brabeLix.utils.YuvConverter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The preview size openScanner gives the camera; show builds its frames at the same size so
     * the two agree.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.signIn();
        RequestParams.tagList = Arrays.asList("TAG-0001", "TAG-0002");
        // Three reads of a listed code give verdict "100", and three of an unlisted code give
        // "200".
        ContextUtil.countGenuine = 3;
        ContextUtil.countNotGenuine = 3;
        ContextUtil.timeoutGenuine = 20;
        OptionActivity.imageBytes = null;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A QR code of the text, size pixels wide, centred in a white NV21 frame. */
    static byte[] qrNv21(String text, int width, int height, int size) throws Exception {
        // NV21 is a full Y plane of width × height bytes followed by interleaved V/U at half that
        // size: 640 × 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Chroma 128 means no colour, and Y 255 makes the frame white; a null text leaves it
        // blank.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        if (text == null) return frame;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // The code is centred: (640 − 200) / 2 = 220 from the left and (480 − 200) / 2 = 140 from
        // the top.
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Only luma is set to 0 for dark modules; chroma stays neutral, so the code is
                // plain black on white.
                if (matrix.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }

    /**
     * The same code as a black-and-white PNG, for the screens that load images from files.
     */
    static void qrPng(String text, int size, OutputStream out) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
        }
        ImageIO.write(image, "png", out);
    }

    /** The host's part: the preview surface is created and the camera has a preview size. */
    private ScanActivity openScanner() {
        ScanActivity scan = AppHost.launch(ScanActivity.class);
        Camera.Parameters parameters = scan.camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        scan.camera.setParameters(parameters);
        SurfaceView surface = scan.findViewById(R.id.sv_camera);
        // The fake surface never creates itself, so each registered callback is told it was
        // created, which lets the activity start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return scan;
    }

    private static void show(ScanActivity scan, String code, int times) throws Exception {
        byte[] frame = qrNv21(code, WIDTH, HEIGHT, 200);
        // Each call delivers one preview frame to the callback the activity set on the camera, so
        // times is the number of reads.
        for (int i = 0; i < times; i++) shadowOf(scan.camera).invokePreviewCallback(frame);
    }

    @Test
    public void listedCodeReadEnoughTimesIsGenuineAndShowsTheProduct() throws Exception {
        ScanActivity scan = openScanner();
        // Two reads are one short of the three needed, so scanning goes on with the hidden frame
        // shown.
        show(scan, "TAG-0001", 2);
        assertFalse(scan.isFinishing());
        assertEquals(View.VISIBLE, scan.iv_scan_hidden_frame.getVisibility());
        show(scan, "TAG-0001", 1);

        assertTrue(scan.isFinishing());
        assertEquals("100", ScanActivity.statusCode);
        assertEquals("TAG-0001", ScanActivity.tagCode);
        assertTrue(new File(ContextUtil.tagImagePath).getName().matches("ireadScanImg\\d+_tag\\.jpg"));
        assertTrue(new File(ContextUtil.productImagePath).getName().matches("ireadScanImg\\d+_product\\.jpg"));
        assertTrue(new SharedPrefs().getBoolean("exist_img", false));
        assertEquals(200, shadowOf((Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        ScanResultActivity result = host.next();
        assertTrue(AppHost.waitFor(() -> result.tvBottomText.isShown()));
        assertEquals("Visit the maker", result.tvBottomText.getText().toString());
        assertTrue(AppHost.texts(result).contains(result.getString(R.string.genuine_msg)));
        // The record keeps the tag image as its picture, while the product image is deleted once
        // used.
        List<HistoryRecord> history = new HistoryDb().queryRecords("");
        assertEquals("Blue Bottle", history.get(0).title);
        assertEquals(ContextUtil.tagImagePath, history.get(0).imagePath);
        assertFalse(new File(ContextUtil.productImagePath).exists());

        AppHost.click(result.findViewById(R.id.btn_ok));
        assertEquals("http://127.0.0.1/blue", shadowOf(host.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void productWithoutSiteRescansFromTheResult() throws Exception {
        ScanActivity scan = openScanner();
        show(scan, "TAG-0002", 3);
        ScanResultActivity result = host.next();
        assertTrue(AppHost.waitFor(() -> result.tvBottomText.isShown()));
        // A product without a site gets a plain OK button that opens the scanner again, with the
        // success count reset.
        assertEquals("OK", result.tvBottomText.getText().toString());
        AppHost.click(result.btnConfirm);
        assertEquals(ScanActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, DataProc.successCount);
    }

    @Test
    public void unlistedCodeIsNotGenuine() throws Exception {
        ScanActivity scan = openScanner();
        show(scan, "TAG-9999", 3);
        assertEquals("200", ScanActivity.statusCode);

        ScanErrorActivity error = host.next();
        assertTrue(AppHost.waitFor(() -> error.tvTop.isShown()));
        assertEquals(error.getString(R.string.fake_msg), error.tvTop.getText().toString());
        // A not-genuine verdict keeps no tag image.
        assertFalse(new File(ContextUtil.tagImagePath).exists());
        AppHost.click(error.findViewById(R.id.btn_rescan));
        assertEquals(ScanActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noVerdictWithinTheTimeLimitExpires() throws Exception {
        ContextUtil.timeoutGenuine = 1;
        ScanActivity scan = openScanner();
        // With the limit at 1 and no frames, scanning ends with "300" and an error screen.
        assertTrue(AppHost.waitFor(scan::isFinishing));
        assertEquals("300", ScanActivity.statusCode);
        ScanErrorActivity nothingRead = host.next();
        assertTrue(nothingRead.tvTop.isShown());

        scan = openScanner();
        // One listed read is below the count, so the limit still ends the scan, this time with the
        // expired message in red.
        show(scan, "TAG-0002", 1);
        assertTrue(AppHost.waitFor(scan::isFinishing));
        assertEquals("300", ScanActivity.statusCode);
        ScanErrorActivity expired = host.next();
        assertTrue(AppHost.waitFor(() -> expired.tvTop.isShown()));
        assertEquals(expired.getString(R.string.scan_expired_msg), expired.tvTop.getText().toString());
        assertEquals(Color.RED, expired.tvTop.getCurrentTextColor());
    }

    @Test
    public void countsKeepListedAndUnlistedReadsApart() throws Exception {
        DataProc proc = new DataProc();
        byte[] listed = qrNv21("TAG-0002", WIDTH, HEIGHT, 200);
        byte[] unlisted = qrNv21("OTHER", WIDTH, HEIGHT, 200);
        // Reads below the count return null. Listed reads raise the static successCount, unlisted
        // reads raise this instance's failCount, and a blank frame changes neither.
        assertNull(proc.process(listed, WIDTH, HEIGHT, 0.6f));
        assertNull(proc.process(unlisted, WIDTH, HEIGHT, 0.6f));
        assertNull(proc.process(qrNv21(null, WIDTH, HEIGHT, 0), WIDTH, HEIGHT, 0.6f));
        assertNull(proc.process(unlisted, WIDTH, HEIGHT, 0.6f));
        assertNull(proc.process(listed, WIDTH, HEIGHT, 0.6f));
        assertEquals(2, DataProc.successCount);
        assertEquals(2, proc.failCount);
        // Each count reaching three gives its verdict: the third unlisted read gives "200", then
        // the third listed read gives "100".
        assertEquals("200", proc.process(unlisted, WIDTH, HEIGHT, 0.6f));
        assertEquals("100", proc.process(listed, WIDTH, HEIGHT, 0.6f));

        // A code outside the scan square is not read, and a frame smaller than the size given is no frame.
        assertNull(new DataProc().process(qrNv21("TAG-0002", WIDTH, HEIGHT, 460), WIDTH, HEIGHT, 0.6f));
        // Ten bytes are far fewer than the 460800 a 640 × 480 frame needs, so the frame is
        // ignored.
        assertNull(proc.process(new byte[10], WIDTH, HEIGHT, 0.6f));
    }

    @Test
    public void pickedImageStandsInForTheCameraWithTestCodeZeroZeroFourZero() throws Exception {
        // With test code "0040" the picked image's bytes replace the camera's, so blank camera
        // frames still read TAG-0001 three times.
        OptionActivity.imageBytes = qrNv21("TAG-0001", WIDTH, HEIGHT, 200);
        ContextUtil.testCode = "0040";
        ScanActivity scan = openScanner();
        show(scan, null, 3);
        assertEquals("100", ScanActivity.statusCode);

        // A picked image's pixels become NV21: four red pixels give Y 82, then V 240 before U 90.
        int red = Color.RED;
        // A 2 × 2 image has four Y bytes at indices 0 to 3, so its one chroma pair sits at indices
        // 4 and 5.
        byte[] nv21 = YuvConverter.argbToNv21(new int[]{red, red, red, red}, 2, 2);
        assertEquals(82, nv21[0] & 0xff);
        assertEquals(240, nv21[4] & 0xff);
        assertEquals(90, nv21[5] & 0xff);
    }

    @Test
    public void expiryTimerLoopsWithoutGrowingTheStack() {
        LoopThread loop = new LoopThread();
        // An array, so the anonymous task can change the count it captures.
        int[] ticks = {0};
        loop.new LoopTask() {
            @Override
            protected void onTick() {
                // 200000 ticks would overflow the stack if each tick called the next; run returns
                // once stop is called from inside onTick.
                if (++ticks[0] == 200000) loop.stop();
            }
        }.run();
        assertEquals(200000, ticks[0]);
    }

    @Test
    public void successScreenUploadsItsOneCapture() throws Exception {
        File capture = new File(MainActivity.storageDir, "ireadScanImg1_tag.jpg");
        // Three bytes are enough, since only the name of the uploaded file is checked.
        Files.write(capture.toPath(), new byte[]{1, 2, 3});
        ContextUtil.tagImagePath = capture.getPath();
        ScanSucceseActivity success = AppHost.launch(ScanSucceseActivity.class);
        assertTrue(AppHost.waitFor(() -> success.btnConfirm.isShown()));
        assertEquals(capture.getName(), new File(host.backend.lastParams.get("resultFile")).getName());
    }

    @Test
    public void flashAndTestOverlay() throws Exception {
        ScanActivity scan = openScanner();
        assertFalse(scan.resultView.isShown());
        // The test-mode button shows the overlay and remembers that in "show_test_msg".
        AppHost.click(scan.btn_test_mode);
        assertTrue(scan.resultView.isShown());
        assertTrue(new SharedPrefs().getBoolean("show_test_msg", false));
        show(scan, "TAG-9999", 1);
        // The overlay counts matching and non-matching reads and shows the last code read.
        assertEquals("OK 0 / NG 1", scan.tv_scan_status.getText().toString());
        assertEquals("TAG-9999", scan.tv_scan_tagcode.getText().toString());

        AppHost.click(scan.ib_flash);
        // The flash button toggles the camera between torch and off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, scan.camera.getParameters().getFlashMode());
        AppHost.click(scan.ib_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, scan.camera.getParameters().getFlashMode());
    }

    @Test
    public void repeatCodeReopensTheScannerUntilItRunsOut() {
        // Empty image paths leave the error screen nothing to show or delete.
        ContextUtil.tagImagePath = "";
        ContextUtil.productImagePath = "";
        ContextUtil.testCode = "00202";
        AppHost.launch(ScanErrorActivity.class);
        // The error screen reopens the scanner after a delay, so the main looper is advanced past
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ScanActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        AppHost.launch(ScanErrorActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The second error screen starts nothing, and the repeat count is left at -1.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertEquals(-1, ContextUtil.repeatScanCount);
    }

    @Test
    public void uploadRefusedShowsTheBackendMessage() throws Exception {
        ScanActivity scan = openScanner();
        show(scan, "TAG-0001", 3);
        // The token is spoiled after the scan, so the result screen's upload is refused and the
        // backend's code and message appear in a dialog.
        RequestParams.token = "expired";
        host.next();
        assertTrue(AppHost.waitFor(() -> AppHost.dialogTexts().contains("1.0 - invalid token")));
    }
}
