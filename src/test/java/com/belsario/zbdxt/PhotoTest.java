/*
 * Exercises the page's photo upload end to end: a fake media provider feeds the picker built from
 * the intent HomeActivity started, the picker's result is handed back with receiveResult, and a
 * MockWebServer takes the multipart upload. Robolectric launches nothing itself, so each started
 * activity is built or answered by hand.
 */
package com.belsario.zbdxt;

import static android.app.Activity.*;
import static android.provider.MediaStore.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import com.belsario.zbdxt.modules.photopicker.PhotoPicker;
import com.belsario.zbdxt.modules.photopicker.PhotoPickerActivity;
import com.belsario.zbdxt.modules.ui.HomeActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import okhttp3.mockwebserver.*;
import okio.ByteString;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The page's photo upload through the picker, and its file input through the camera. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    File sd;
    MockWebServer server;
    HomeActivity home;

    @Before public void start() throws Exception {
        server = TestServers.local();
        sd = Environment.getExternalStorageDirectory();
        // Pointing the public directory at the same storage root means camera photos land under
        // sd/Pictures/photos, which the path assertions rely on.
        ShadowEnvironment.setExternalStoragePublicDirectory(sd.toPath());
        home = Pages.startHome();
    }

    @After public void stop() throws Exception { server.shutdown(); }

    File image(String n) throws Exception {
        File f = new File(sd, n);
        // The format name is the file name minus its first two characters, so a.jpg is written as
        // jpg.
        ImageIO.write(new BufferedImage(4, 4, 1), n.substring(2), f);
        return f;
    }

    void upload(MockResponse answer) throws Exception {
        var jpg = image("a.jpg");
        // Four rows in provider order: a GIF, a path with no file behind it, the JPEG to pick, and
        // a PNG.
        var rows = new MatrixCursor(new String[]{"_data", "mime_type"});
        rows.addRow(List.of(image("c.gif"), "image/gif"));
        rows.addRow(List.of(sd + "/x.jpg", "image/jpeg"));
        rows.addRow(List.of(jpg, "image/jpeg"));
        rows.addRow(List.of(image("b.png"), "image/png"));
        // Registering under the media authority makes the picker's MediaStore query return these
        // rows whatever its projection or order.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        server.enqueue(answer);
        Pages.call(home, "webviewFileUpload", server.url("/") + "", "a.jpg");
        // The upload first asks for permissions; answering that request is what starts the picker.
        assertEquals(1100, shadowOf(home).getLastRequestedPermission().requestCode);
        Pages.answerPermissions(home, true);
        var pick = shadowOf(home).getNextStartedActivityForResult();
        // Matches PhotoPicker.REQUEST_CODE.
        assertEquals(233, pick.requestCode);
        // The picker is built from the captured intent, so it sees exactly the extras HomeActivity
        // set.
        var picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gv_photos);
        // The missing x.jpg never reaches the grid because the picker checks each file exists;
        // position 1 is a.jpg, as the result assertion confirms.
        assertEquals(3, grid.getCount());
        grid.performItemClick(null, 1, 1);
        picker.findViewById(R.id.btn_done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(RESULT_OK, shadowOf(picker).getResultCode());
        var result = shadowOf(picker).getResultIntent();
        assertEquals(List.of(jpg + ""), result.getStringArrayListExtra("SELECTED_PHOTOS"));
        // Hands the picker's result to HomeActivity under the picker's request code, which starts
        // the upload.
        shadowOf(home).receiveResult(pick.intent, RESULT_OK, result);
        var bar = home.findViewById(R.id.upload_progress);
        assertEquals(VISIBLE, bar.getVisibility());
        var body = server.takeRequest(10, TimeUnit.SECONDS).getBody().readByteString();
        assertTrue(body.utf8().contains("name=\"file\""));
        // A positive index means the file's raw bytes follow the part headers inside the multipart
        // body.
        assertTrue(body.indexOf(ByteString.of(Files.readAllBytes(jpg.toPath()))) > 0);
        // Polls up to 500 times 20 ms, ten seconds in all, idling the main looper each round so
        // the upload's posted UI work runs and hides the bar.
        for (int i = 0; i < 500 && bar.getVisibility() == VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(GONE, bar.getVisibility());
    }

    /** The photo is posted as part "file"; the answer goes to the page. */
    @Test public void pickedPhotoIsUploaded() throws Exception {
        // The response body is the stored path, which the page receives through a javascript:
        // callback.
        upload(new MockResponse().setBody("/1.jpg"));
        assertEquals("javascript:setImageWithPath('/1.jpg')", Pages.lastLoaded(home));
    }

    /** A failed upload toasts the server's reason. */
    @Test public void failedUploadIsToasted() throws Exception {
        upload(new MockResponse().setResponseCode(500).setBody("bad"));
        assertEquals("上传失败，失败原因bad", ShadowToast.getTextOfLatestToast());
    }

    /** The picker's camera tile returns the photo it takes. */
    @Test public void pickerCameraTileReturnsPhoto() throws Exception {
        // Granted up front so the camera tile starts the capture right away instead of asking.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        PhotoPicker.builder().setShowCamera(true).start(home);
        var picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ((GridView) picker.findViewById(R.id.gv_photos)).performItemClick(null, 0, 0);
        var cam = shadowOf(picker).getNextStartedActivityForResult();
        Uri out = cam.intent.getParcelableExtra(EXTRA_OUTPUT);
        shadowOf(picker).receiveResult(cam.intent, RESULT_OK, null);
        assertEquals(List.of(sd + "/Pictures/photos/" + out.getLastPathSegment()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
    }

    /** The input gets the camera photo's Uri, or null, once, when cancelled or the camera is refused. */
    @Test public void fileInputTakesPhoto() throws Exception {
        var web = Pages.web(home);
        var client = shadowOf(web).getWebChromeClient();
        var got = new ArrayList<Uri[]>();
        client.onShowFileChooser(web, got::add, null);
        assertEquals(1077, shadowOf(home).getLastRequestedPermission().requestCode);
        Pages.answerPermissions(home, true);
        var cam = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        assertEquals(1003, cam.requestCode);
        Uri out = cam.intent.getParcelableExtra(EXTRA_OUTPUT);
        assertTrue(out.toString().matches("content://com.belsario.ydjw.fileProvider/photos/IMG_\\d+.jpg"));
        shadowOf(home).receiveResult(cam.intent, RESULT_OK, null);
        File photo = new File(sd, "Pictures/photos/" + out.getLastPathSegment());
        // The chooser receives a file Uri for the stored photo, not the content Uri given to the
        // camera.
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, got.get(0));
        client.onShowFileChooser(web, got::add, null);
        cam = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(cam.intent, RESULT_CANCELED, null);
        assertNull(got.get(1));
        // A scanner result cancelled afterward must not reach the chooser callback, so the count
        // stays at two.
        Pages.call(home, "ScanQRCode");
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, RESULT_CANCELED, null);
        assertEquals(2, got.size());
        shadowOf(home.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        client.onShowFileChooser(web, got::add, null);
        // Denial delivers null to the third chooser request.
        Pages.answerPermissions(home, false);
        assertNull(got.get(2));
    }
}
