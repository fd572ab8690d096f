/*
 * Lists the logged-in user's chats by the name of the other person, and its button opens
 * PeopleActivity to start a new one. collectChats walks three chained one-time reads: the chat ids
 * under users/<uid>/chats, then chats/<id>/chatWith for the partner's uid, then users/<partner>
 * for that partner's name. Each Chat is added to the list as soon as its id is seen, and filled
 * with the name only when the last read returns.
 */
package com.dn.upnorth.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dn.upnorth.Chat;
import com.dn.upnorth.HomeActivity;
import com.dn.upnorth.PeopleActivity;
import com.dn.upnorth.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ChatFragment extends Fragment {

    View v;
    HomeActivity activity;
    FloatingActionButton fab;
    ChatAdapter chatAdapter;
    RecyclerView chatList;
    ArrayList<Chat> chats;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        v = inflater.inflate(R.layout.fragment_chat, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        activity = (HomeActivity) getActivity();
        // Sets the title on the host activity rather than on this fragment.
        activity.setTitle("Percakapan");
        chats = new ArrayList<>();
        chatList = v.findViewById(R.id.chats);
        fab = v.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity to start PeopleActivity, where a person is picked for a new
                // chat.
                Intent i = new Intent(activity, PeopleActivity.class);
                activity.startActivity(i);
            }
        });
        chatList.setLayoutManager(new LinearLayoutManager(activity));
        chatList.setItemAnimator(new DefaultItemAnimator());
        chatAdapter = new ChatAdapter(activity, chats);

        // Firebase delivers its callbacks later on the main thread, so the adapter set below is
        // already attached when the first notify runs.
        collectChats();

        chatList.setAdapter(chatAdapter);
    }

    public void collectChats() {

        SharedPreferences sp = activity.getSharedPreferences("data", Context.MODE_PRIVATE);

        String uid = sp.getString("uid", null);

        // Without a stored uid nothing is read and the list stays empty.
        if (uid != null) {

            FirebaseDatabase db = FirebaseDatabase.getInstance();

            final DatabaseReference ref = db.getReference("users").child(uid).child("chats");

            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Removing the listener in its first callback makes this, and each nested
                    // read, a one-time fetch, so later changes do not add duplicates.
                    ref.removeEventListener(this);

                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        String chatId = d.getKey();

                        // Adding the Chat before its name is known keeps rows in the order of the
                        // chat ids, whatever order the name lookups finish in.
                        final Chat chat = new Chat();

                        chats.add(chat);

                        DatabaseReference ref2 = db.getReference("chats").child(chatId).child("chatWith");
                        ref2.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                ref2.removeEventListener(this);
                                // chatWith holds the partner's uid as a string, used to locate
                                // that user's node.
                                String chatWithId = dataSnapshot.getValue(String.class);

                                DatabaseReference ref3 = db.getReference("users").child(chatWithId);

                                ref3.addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        ref3.removeEventListener(this);

                                        // Stays empty if the partner's node has no name child.
                                        String chatWithName = "";
                                        for (DataSnapshot d : dataSnapshot.getChildren()) {
                                            if (d.getKey().equals("name")) {
                                                chatWithName = d.getValue(String.class);
                                            }
                                        }

                                        chat.setChatWithName(chatWithName);

                                        // Each resolved name triggers a full refresh; until then
                                        // that row has no name set.
                                        chatAdapter.notifyDataSetChanged();

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        ref3.removeEventListener(this);
                                    }
                                });

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A cancelled read leaves that chat in the list without a name.
                                ref2.removeEventListener(this);
                            }
                        });
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    ref.removeEventListener(this);
                }
            });

        }

    }
}
