/*
 * Attaches to the chats/uid/chatWithUid node of the Realtime Database. It logs the text of every
 * stored message once, and after that logs the newest message whenever the conversation changes.
 * Both user ids come from the launching intent. A one-shot history listener reads each message
 * node and then clears collectAllMessaged. A second listener, kept in newMessageListener, does
 * nothing until that flag is cleared and is detached in onDestroy. sendMessage writes a new node,
 * keyed by the current time, with message and sender children. In this code messages are only
 * logged.
 */
package com.dn.upnorth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ChatActivity extends AppCompatActivity {

    /**
     * The current user's id: the first segment under chats and the sender value that sendMessage
     * writes.
     */
    String uid;
    String chatWithUid;
    EditText messageField;
    /**
     * Stays true until the first history message has been read, or the history is found empty. The
     * live listener ignores every update until then.
     */
    volatile boolean collectAllMessaged = true;
    /** The live listener, removed when the screen is destroyed. */
    ValueEventListener newMessageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        uid = getIntent().getStringExtra("uid");
        chatWithUid = getIntent().getStringExtra("chat_with_uid");
        messageField = findViewById(R.id.message);
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // Only the copy under chats/uid/chatWithUid is read and written here;
        // chats/chatWithUid/uid is never touched.
        final DatabaseReference ref = db.getReference("chats").child(uid).child(chatWithUid);

        // collect all messages
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removing itself on the first callback turns this listener into a single read of
                // the current history.
                ref.removeEventListener(this);
                for (DataSnapshot message : dataSnapshot.getChildren()) {
                    final String timeMillisStr = message.getKey();
                    FirebaseDatabase db = FirebaseDatabase.getInstance();
                    // This inner ref shadows the outer one and points at one message node, keyed
                    // by its send time.
                    final DatabaseReference ref = db.getReference("chats").child(uid).child(chatWithUid).child(timeMillisStr);
                    ref.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // Also a single read: each message node is fetched once.
                            ref.removeEventListener(this);
                            String text = "";
                            for (DataSnapshot val : snapshot.getChildren()) {
                                // Only the message child is used; sender and any other children
                                // are skipped, and text stays empty if message is absent.
                                if (val.getKey().equals("message")) {
                                    text = val.getValue(String.class);
                                }
                            }
                            Tool.log("Pesan: " + text);
                            // Whichever message read finishes first clears the flag, so the live
                            // listener can become active before the rest of the history has been
                            // logged.
                            collectAllMessaged = false;
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            ref.removeEventListener(this);
                        }
                    });
                }
                // An empty history starts no message reads, so the flag is cleared here instead;
                // otherwise the live listener would never react.
                if (dataSnapshot.getChildrenCount() == 0) {
                    collectAllMessaged = false;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // If this read is cancelled, the flag stays true and the live listener never does
                // anything.
                ref.removeEventListener(this);
            }
        });

        // This listener stays attached until onDestroy and fires on every change under the
        // conversation, including the initial load.
        ref.addValueEventListener(newMessageListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // While the flag is still true the whole snapshot is dropped rather than deferred,
                // so a change in that window is never logged.
                if (!collectAllMessaged) {
                    long currentChildren = 0;
                    for (DataSnapshot message : dataSnapshot.getChildren()) {
                        Tool.log("Current children: " + currentChildren);
                        // Only the last child in snapshot order is fetched. With three children
                        // the counter runs 0, 1, 2, and the read starts at 2, which equals 3 - 1.
                        // Any change, even to an older message, therefore logs the last one again.
                        if (currentChildren == dataSnapshot.getChildrenCount() - 1) {
                            final String timeMillisStr = message.getKey();
                            Tool.log("Getting message...");
                            FirebaseDatabase db = FirebaseDatabase.getInstance();
                            final DatabaseReference ref = db.getReference("chats").child(uid).child(chatWithUid).child(timeMillisStr);
                            ref.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    ref.removeEventListener(this);
                                    String text = "";
                                    for (DataSnapshot val : snapshot.getChildren()) {
                                        if (val.getKey().equals("message")) {
                                            text = val.getValue(String.class);
                                        }
                                    }
                                    Tool.log("Message: " + text);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    ref.removeEventListener(this);
                                }
                            });
                        }
                        currentChildren++;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A new reference to the same path is built to detach the live listener that was added in
        // onCreate.
        FirebaseDatabase.getInstance().getReference("chats").child(uid).child(chatWithUid).removeEventListener(newMessageListener);
    }

    /**
     * Writes message and sender as two separate children of a node keyed by the current time. Two
     * sends in the same millisecond share a node, and the second overwrites the first's fields.
     * The text field is not cleared, and empty text is still written.
     */
    public void sendMessage(View v) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference ref = db.getReference("chats")
                                  .child(uid)
                                  .child(chatWithUid)
                                  .child(Long.toString(System.currentTimeMillis()));

        ref.child("message").setValue(messageField.getText().toString());
        ref.child("sender").setValue(uid);
    }
}
