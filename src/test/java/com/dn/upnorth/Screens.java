/*
 * Base class for all the screen tests. It runs them on Robolectric and wipes the whole database
 * before each test. It also provides helpers to seed and read database paths, store a signed-in
 * user, start activities, and find, type into and click views. Helpers that need results idle the
 * main looper before returning, and read depends on that idle for its single-value callback to
 * arrive.
 */
package com.dn.upnorth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the tests share: an empty database, a signed-in user, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    /**
     * These are the twelve month keys as stored; September is "sept". Each month also has a
     * "<month>_ket" note key.
     */
    static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sept", "oct", "nov", "dec"};

    @Before
    public void emptyDatabase() {
        // Removing the root clears any data left by the previous test, and the idle lets the
        // removal take effect.
        FirebaseDatabase.getInstance().getReference("").removeValue();
        idle();
    }

    static void idle() {
        // Moves the main looper's clock ahead 500 ms, running the tasks that are posted or fall
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void signIn(String uid, String email) {
        // Stores the uid and email in the "data" preferences, the same file the sign-in test
        // checks. commit writes synchronously, so an activity started next already sees them.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("uid", uid).putString("email", email).commit();
    }

    static void seed(String path, String value) {
        // Does not idle itself; a later idle or read lets the write reach the listeners.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** A month row as the add screens write it: amount for January, "0" elsewhere, one note. */
    static void seedMonths(String path, String january, String januaryNote) {
        for (String month : MONTHS) {
            seed(path + "/" + month, month.equals("jan") ? january : "0");
            seed(path + "/" + month + "_ket", month.equals("jan") ? januaryNote : "");
        }
    }

    static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand the snapshot back to the caller.
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        // Returns null if no callback arrived during the idle, or if the read was cancelled.
        return result[0];
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> type) {
        // Builds an explicit intent for the class, so the activity starts with no extras.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The first view of the type under root whose text, if one is given, is that text. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // The text check casts to TextView, so a text can only be given for types that are
        // TextViews, such as Button. With a null text, any view of the type matches.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            // The search is depth-first over the children in index order, so the first match in
            // layout order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity activity, String buttonText) {
        // Throws NullPointerException when no button has exactly this text.
        find(activity.getWindow().getDecorView(), android.widget.Button.class, buttonText).performClick();
        idle();
    }

    /** Row position of a list as its adapter binds it. */
    @SuppressWarnings("unchecked")
    static View row(View root, int listId, int position) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates and binds a new holder instead of reading a child on screen, so rows outside the
        // visible area can be checked too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static int rows(View root, int listId) {
        // Counts the adapter's items, not the laid-out children.
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started. Robolectric's getNextStartedActivity also takes
        // the intent off its queue, so a second call sees the next one.
        return next == null ? null : next.getComponent().getClassName();
    }
}
