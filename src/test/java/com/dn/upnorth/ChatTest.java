/*
 * Drives the chat flow against a database that is wiped before each test: the chat list on the
 * home screen, the people picker, and the chat screen. Each test seeds database paths, may store a
 * signed-in user, starts an activity and idles the main looper so database callbacks arrive before
 * any assertion. The chat screen is checked through the lines it logs under the "UpNorth" tag.
 * History is logged with a "Pesan: " prefix and new messages with "Message: ". The last test also
 * checks that a destroyed chat screen logs nothing written afterwards.
 */
package com.dn.upnorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class ChatTest extends Screens {

    @Test
    public void chatsListShowsEachPartnersNameAndItsFabOpensPeople() {
        // All three paths are needed for the row to show a name: the user's chat id, the partner
        // uid stored in that chat's chatWith, and the partner's name.
        seed("users/u1/chats/c1", "1");
        seed("chats/c1/chatWith", "u2");
        seed("users/u2/name", "Budi");
        signIn("u1", "ani@club.example");
        HomeActivity home = start(HomeActivity.class);
        // Menu item 1 selects the chat fragment, and the idle lets its database reads finish
        // before the rows are counted.
        shadowOf(home).clickMenuItem(1);
        idle();

        View screen = home.getWindow().getDecorView();
        assertEquals(1, rows(screen, R.id.chats));
        assertEquals("Budi", text(row(screen, R.id.chats, 0), R.id.name));
        home.findViewById(R.id.fab).performClick();
        // nextStarted gives the class name of the next intent the activity fired, so this checks
        // that the floating button opens the people screen.
        assertEquals(PeopleActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void peopleListsEveryoneButTheSignedInUserAndOpensTheChat() {
        for (String[] user : new String[][] {{"u1", "Ani"}, {"u2", "Budi"}, {"u3", "Citra"}}) {
            seed("users/" + user[0] + "/name", user[1]);
            seed("users/" + user[0] + "/uid", user[0]);
        }
        signIn("u2", "budi@club.example");
        PeopleActivity people = start(PeopleActivity.class);

        View screen = people.getWindow().getDecorView();
        // The signed-in uid is left out of the list, and the two other users keep their seeding
        // order, first then third.
        assertEquals(2, rows(screen, R.id.user_list));
        assertEquals("Ani", text(row(screen, R.id.user_list, 0), R.id.name));
        assertEquals("Citra", text(row(screen, R.id.user_list, 1), R.id.name));
        assertEquals(View.GONE, people.findViewById(R.id.progress).getVisibility());

        // Clicking the second row, the third user, must pass both the signed-in uid and the
        // partner uid as extras.
        row(screen, R.id.user_list, 1).performClick();
        Intent chat = shadowOf(people).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("uid"));
        assertEquals("u3", chat.getStringExtra("chat_with_uid"));
    }

    @Test
    public void chatReadsTheHistoryAndSendWritesMessageAndSender() {
        // A message lives at chats/<uid>/<partner>/<key> with message and sender children; here
        // the key is 1000.
        seed("chats/u1/u2/1000/message", "Halo");
        seed("chats/u1/u2/1000/sender", "u2");
        // The test does not sign in, because the chat screen takes both uids from its intent
        // extras.
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("uid", "u1").putExtra("chat_with_uid", "u2"));
        assertTrue(logs().contains("Pesan: Halo"));

        type(chat.findViewById(android.R.id.content), R.id.message, "Apa kabar?");
        click(chat, "Kirim");

        DataSnapshot messages = read("chats/u1/u2");
        assertEquals(2, messages.getChildrenCount());
        String sent = null;
        // The loop keeps the last key in iteration order, so it relies on the sent message's key
        // sorting after the seeded key 1000.
        for (DataSnapshot message : messages.getChildren()) {
            sent = message.getKey();
        }
        assertEquals("Apa kabar?", read("chats/u1/u2/" + sent + "/message").getValue(String.class));
        assertEquals("u1", read("chats/u1/u2/" + sent + "/sender").getValue(String.class));
        assertTrue(logs().contains("Message: Apa kabar?"));
    }

    @Test
    public void chatOpenedEmptyShowsLaterMessagesAndStopsListeningOnceClosed() {
        // The test uses buildActivity directly instead of start, so it keeps the controller and
        // can drive the later lifecycle steps.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("uid", "u3").putExtra("chat_with_uid", "u4")).setup();
        idle();
        type(controller.get().findViewById(android.R.id.content), R.id.message, "Halo");
        click(controller.get(), "Kirim");
        assertTrue(logs().contains("Message: Halo"));

        // Pausing, stopping and destroying the activity must detach its database listener.
        controller.pause().stop().destroy();
        seed("chats/u3/u4/9999999999999/message", "Sampai jumpa");
        idle();
        // The new message is not in the log, which shows that no listener is still attached to the
        // conversation.
        assertFalse(logs().contains("Message: Sampai jumpa"));
    }

    /**
     * Collects the text of each log entry tagged "UpNorth", in the order the entries were logged.
     */
    private static List<String> logs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpNorth")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
