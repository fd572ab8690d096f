/*
 * Lists every registered user except the logged-in one and opens a chat with whoever is picked.
 * collectPeople reads the users node once, skips the own uid stored in the "data" preferences,
 * then fetches each remaining user node in a second read and appends a People entry with its name
 * and uid. selectPeople hands the own uid and the chosen uid to ChatActivity.
 */
package com.dn.upnorth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class PeopleActivity extends AppCompatActivity {

    SharedPreferences.Editor e;
    SharedPreferences sp;
    ProgressBar progress;
    PeopleAdapter adapter;
    RecyclerView userList;
    ArrayList<People> peoples;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people);
        setTitle("Kontak");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "data" preferences hold the logged-in user's uid under "uid", which both
        // collectPeople and selectPeople read.
        sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        e = sp.edit();
        progress = findViewById(R.id.progress);
        userList = findViewById(R.id.user_list);
        userList.setLayoutManager(new LinearLayoutManager(this));
        userList.setItemAnimator(new DefaultItemAnimator());
        peoples = new ArrayList<People>();
        adapter = new PeopleAdapter(this, peoples);
        userList.setAdapter(adapter);

        collectPeople();
    }

    public void collectPeople() {

        FirebaseDatabase db = FirebaseDatabase.getInstance();

        final DatabaseReference ref = db.getReference("users");

        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Removing the listener on its first delivery turns this into a one-time read, so
                // later changes under users do not add duplicate entries.
                ref.removeEventListener(this);

                for (DataSnapshot d : dataSnapshot.getChildren()) {

                    String uid = d.getKey();
                    // With no stored uid this is null, uid.equals(null) is false, and no user is
                    // skipped.
                    String ownUid = sp.getString("uid", null);

                    // skip the logged-in user
                    if (uid.equals(ownUid)) {
                        continue;
                    }

                    // Each user node is fetched again on its own, with the same
                    // remove-on-first-call pattern, so entries are appended in whatever order
                    // these reads return.
                    DatabaseReference ref2 = db.getReference("users").child(uid);
                    ref2.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            ref2.removeEventListener(this);

                            final People people = new People();
                            // The entry is added before its fields are filled; a node with no name
                            // or uid child leaves that field as an empty string.
                            peoples.add(people);
                            String name = "";
                            String uid = "";
                            for (DataSnapshot d : dataSnapshot.getChildren()) {

                                if (d.getKey().equals("name")) {
                                    name = d.getValue(String.class);
                                } else if (d.getKey().equals("uid")) {
                                    uid = d.getValue(String.class);
                                }
                            }


                            people.setChatWithName(name);
                            people.setUid(uid);

                            // The spinner hides once the first user arrives; if every child is
                            // skipped it stays visible.
                            progress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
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

    /**
     * Starts ChatActivity with the own uid and the chosen person's uid; the own uid is null when
     * none is stored.
     */
    public void selectPeople(People people) {
        Intent i = new Intent(this, ChatActivity.class);
        i.putExtra("uid", sp.getString("uid", null));
        i.putExtra("chat_with_uid", people.getUid());
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow closes the activity; the method returns false for every item.
        if(id == android.R.id.home) {
            finish();
        }
        return false;
    }
}
