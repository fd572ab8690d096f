/*
 * Covers sign-in and navigation on the home screen. A successful sign-in must store the email and
 * a uid in the "data" preferences, start the home screen and finish. A sign-in without a password
 * must show a toast, store nothing and stay open. The home screen opens on announcements and maps
 * menu items 0 to 5 to six fragments in its container.
 */
package com.dn.upnorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.dn.upnorth.fragments.AnnouncementFragment;
import com.dn.upnorth.fragments.ChatFragment;
import com.dn.upnorth.fragments.GalleryFragment;
import com.dn.upnorth.fragments.PemasukanTMFragment;
import com.dn.upnorth.fragments.PemasukanTTMFragment;
import com.dn.upnorth.fragments.PengeluaranTMAdminFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInAndHomeTest extends Screens {

    @Test
    public void signInStoresTheUserAndOpensHome() {
        LoginActivity login = start(LoginActivity.class);
        type(login.findViewById(android.R.id.content), R.id.email, "ani@club.example");
        type(login.findViewById(android.R.id.content), R.id.password, "rahasia");
        click(login, "Masuk");

        SharedPreferences data = login.getSharedPreferences("data", Context.MODE_PRIVATE);
        assertEquals("ani@club.example", data.getString("email", null));
        // Only that some uid was stored is checked, not its value.
        assertNotNull(data.getString("uid", null));
        assertEquals(HomeActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void failedSignInShowsAMessageAndStoresNothing() {
        LoginActivity login = start(LoginActivity.class);
        type(login.findViewById(android.R.id.content), R.id.email, "ani@club.example");
        // Only the email is typed, so the password is empty.
        click(login, "Masuk");

        assertEquals("Gagal masuk. Periksa email dan kata sandi.", ShadowToast.getTextOfLatestToast());
        assertNull(login.getSharedPreferences("data", Context.MODE_PRIVATE).getString("uid", null));
        assertNull(nextStarted(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void homeShowsAnnouncementsFirstAndSwitchesBetweenTheSixFragments() {
        HomeActivity home = start(HomeActivity.class);
        assertTrue(shown(home) instanceof AnnouncementFragment);

        Class<?>[] fragments = {AnnouncementFragment.class, ChatFragment.class, GalleryFragment.class,
                PemasukanTMFragment.class, PemasukanTTMFragment.class, PengeluaranTMAdminFragment.class};
        // The items are walked from last to first, so each click moves away from the fragment
        // shown before it, and the first item is reached last.
        for (int i = fragments.length - 1; i >= 0; i--) {
            assertTrue(shadowOf(home).clickMenuItem(i));
            idle();
            assertEquals(fragments[i], shown(home).getClass());
        }
        // After the walk ends on item 0, the title is the announcements title.
        assertEquals("Pengumuman", home.getTitle());
    }

    private static Fragment shown(HomeActivity home) {
        // Returns the fragment now in the container.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
