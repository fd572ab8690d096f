package com.dn.upnorth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.jsibbold.zoomage.ZoomageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

public class AnnouncementTest extends Screens {

    /** A one-pixel PNG. */
    static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Test
    public void listShowsAnnouncementsNewestFirstAndOpensTheTappedOne() {
        seed("announcements/1000/image_url", "file:///lama.jpg");
        seed("announcements/1000/content", "Kerja bakti");
        seed("announcements/2000/image_url", "file:///baru.jpg");
        seed("announcements/2000/content", "Rapat Sabtu");
        HomeActivity home = start(HomeActivity.class);

        assertEquals(2, rows(home.getWindow().getDecorView(), R.id.announcement_list));
        assertEquals("Kerja bakti", text(row(home.getWindow().getDecorView(), R.id.announcement_list, 1), R.id.text));
        row(home.getWindow().getDecorView(), R.id.announcement_list, 0).performClick();

        Intent show = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowAnnouncementActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("Rapat Sabtu", show.getStringExtra("announcement_text"));
        assertEquals("file:///baru.jpg", show.getStringExtra("image_url"));
    }

    @Test
    public void addUploadsTheImageSavesTheAnnouncementAndTheListGetsIt() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        AddAnnouncementActivity add = start(AddAnnouncementActivity.class, request.intent);

        pick(add, "content://media/external/images/7", IMAGE);
        type(add.findViewById(android.R.id.content), R.id.content, "Rapat Sabtu");
        click(add, "Simpan");

        DataSnapshot saved = read("announcements").getChildren().iterator().next();
        assertEquals("Rapat Sabtu", read("announcements/" + saved.getKey() + "/content").getValue(String.class));
        Uri imageUrl = Uri.parse(read("announcements/" + saved.getKey() + "/image_url").getValue(String.class));
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(imageUrl.getPath()).toPath()));
        assertTrue(imageUrl.getPath().contains("/announcement_images/"));
        assertEquals("Sukses menambah pengumuman.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        shadowOf(home).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        assertEquals(1, rows(home.getWindow().getDecorView(), R.id.announcement_list));
        assertEquals("Rapat Sabtu", text(row(home.getWindow().getDecorView(), R.id.announcement_list, 0), R.id.text));
    }

    @Test
    public void addRefusesAMissingImageOrTextAndReportsAFailedUpload() {
        AddAnnouncementActivity add = start(AddAnnouncementActivity.class);
        type(add.findViewById(android.R.id.content), R.id.content, "Rapat Sabtu");
        click(add, "Simpan");
        assertEquals("Mohon isi gambar", ShadowToast.getTextOfLatestToast());

        pick(add, "content://media/external/images/7", IMAGE);
        type(add.findViewById(android.R.id.content), R.id.content, "");
        click(add, "Simpan");
        assertEquals("Mohon isi konten", ShadowToast.getTextOfLatestToast());

        // A picked image that can't be read fails the upload: nothing is saved.
        add.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/tidak/ada.jpg"))));
        type(add.findViewById(android.R.id.content), R.id.content, "Rapat Sabtu");
        click(add, "Simpan");
        assertEquals("Gagal menambah pengumuman.", ShadowToast.getTextOfLatestToast());
        assertNull(read("announcements").getValue(String.class));
        assertEquals(0, read("announcements").getChildrenCount());
    }

    @Test
    public void showDisplaysTheAnnouncementAndOpensTheZoomableImage() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gambar.png");
        Files.write(image.toPath(), IMAGE);
        Intent intent = new Intent().putExtra("announcement_text", "Rapat Sabtu").putExtra("image_url", Uri.fromFile(image).toString());
        ShowAnnouncementActivity show = start(ShowAnnouncementActivity.class, intent);

        assertEquals("Rapat Sabtu", text(show.findViewById(android.R.id.content), R.id.text));
        show.findViewById(R.id.image).performClick();
        Intent preview = shadowOf(show).getNextStartedActivity();
        assertEquals(AnnouncementImagePreviewActivity.class.getName(), preview.getComponent().getClassName());

        AnnouncementImagePreviewActivity zoom = start(AnnouncementImagePreviewActivity.class, preview);
        ZoomageView img = (ZoomageView) zoom.findViewById(R.id.img);
        for (int i = 0; i < 100 && img.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(img.getDrawable());
    }

    /** Picks an image in the add screen: the picker's result carries a content Uri with these bytes. */
    static void pick(Activity activity, String uri, byte[] bytes) {
        click(activity, "Pilih Gambar");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(bytes));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }
}
