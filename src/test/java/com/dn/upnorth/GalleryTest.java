/*
 * Checks the gallery tab of the home screen. It lists only the keys under "gallery" that have an
 * image file at gallery/<key>.jpg in the app's files directory, and shows them in a two-column
 * grid. When the floating button's picker returns a content URI, the tab adds a new key and writes
 * its file. AnnouncementTest.IMAGE supplies the bytes for both the stored photo and the picked
 * one.
 */
package com.dn.upnorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

public class GalleryTest extends Screens {

    @Test
    public void galleryShowsStoredPhotosInTwoColumnsAndAddsAPickedOne() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        // The file is written before the gallery tab opens, so the fragment finds it on its first
        // load.
        File stored = new File(home.getFilesDir(), "gallery/k1.jpg");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), AnnouncementTest.IMAGE);
        seed("gallery/k1", "0");
        // A key whose file is not in Storage shows nothing.
        seed("gallery/k2", "0");
        shadowOf(home).clickMenuItem(2);
        idle();

        View screen = home.getWindow().getDecorView();
        RecyclerView gallery = (RecyclerView) home.findViewById(R.id.gallery);
        assertEquals(2, ((GridLayoutManager) gallery.getLayoutManager()).getSpanCount());
        // Two keys are seeded but only k1 has a file, so one row is shown.
        assertEquals(1, rows(screen, R.id.gallery));

        home.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The picker is started for a result with request code 2. The result is then delivered
        // with an input stream registered for the picked URI.
        assertEquals(2, picker.requestCode);
        Uri picked = Uri.parse("content://media/external/images/9");
        shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(AnnouncementTest.IMAGE));
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();

        assertEquals(2, rows(screen, R.id.gallery));
        DataSnapshot keys = read("gallery");
        // There are three keys: the two seeded ones plus the one the pick created.
        assertEquals(3, keys.getChildrenCount());
        for (DataSnapshot key : keys.getChildren()) {
            // Any key that does not start with "k" is the newly added one, and its file must be
            // non-empty.
            if (!key.getKey().startsWith("k")) {
                assertTrue(new File(home.getFilesDir(), "gallery/" + key.getKey() + ".jpg").length() > 0);
            }
        }
    }
}
