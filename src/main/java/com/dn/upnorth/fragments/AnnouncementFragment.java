/*
 * Shows announcements newest first and lets the user add one. On creation it blocks the screen
 * with a non-cancellable loading dialog, then collectAnnouncements reads the announcements node
 * once, builds one Announcement per child keyed by its timestamp, re-sorts the shared list and
 * refreshes the adapter. The dialog closes when the read finishes or is cancelled. The floating
 * button starts AddAnnouncementActivity, and a successful result appends the returned announcement
 * to the same list.
 */
package com.dn.upnorth.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dn.upnorth.AddAnnouncementActivity;
import com.dn.upnorth.Announcement;
import com.dn.upnorth.AnnouncementAdapter;
import com.dn.upnorth.HomeActivity;
import com.dn.upnorth.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AnnouncementFragment extends Fragment {

    /**
     * Request code matched in onActivityResult to recognise the add-announcement result.
     */
    private final int ADD_ANNOUNCEMENT = 1;

    View v;
    HomeActivity activity;
    RecyclerView announcementList;
    FloatingActionButton fab;
    ArrayList<Announcement> announcements;
    AnnouncementAdapter adapter;

    ProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        v = inflater.inflate(R.layout.fragment_announcement, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        activity = (HomeActivity) getActivity();
        loadingDialog = new ProgressDialog(activity);
        // Not cancellable, so the user cannot dismiss it; it stays up until collectAnnouncements
        // dismisses it on success or cancellation.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Memuat pengumuman...");
        loadingDialog.show();
        announcementList = v.findViewById(R.id.announcement_list);
        fab = v.findViewById(R.id.fab);
        announcementList.setLayoutManager(new LinearLayoutManager(activity));
        announcementList.setItemAnimator(new DefaultItemAnimator());
        announcements = new ArrayList<>();
        adapter = new AnnouncementAdapter(activity, announcements);
        announcementList.setAdapter(adapter);
        // Started before the button listener is set; the read completes later through the callback
        // below.
        collectAnnouncements();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, AddAnnouncementActivity.class);
                startActivityForResult(i, ADD_ANNOUNCEMENT);
            }
        });

    }



    public void collectAnnouncements() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference ref = db.getReference("announcements");
        // A single-value listener delivers the node once and then removes itself.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    // Each child key must be a numeric timestamp string; a non-numeric key throws
                    // NumberFormatException.
                    long time = Long.parseLong(d.getKey());
                    // Missing image_url or content children leave these as empty strings.
                    String imageUrl = "";
                    String content = "";

                    for (DataSnapshot d2 : d.getChildren()) {
                        if (d2.getKey().equals("image_url")) {
                            imageUrl = d2.getValue(String.class);
                        } else if (d2.getKey().equals("content")) {
                            content = d2.getValue(String.class);
                        }
                    }

                    Announcement ann = new Announcement();
                    ann.setTime(time);
                    ann.setImageUrl(imageUrl);
                    ann.setContent(content);
                    announcements.add(ann);
                    // newest first
                    Collections.sort(announcements, new Comparator<Announcement>() {
                        @Override
                        public int compare(Announcement ann1, Announcement ann2) {
                            int compare = 0;

                            if (ann1.getTime() > ann2.getTime()) {
                                compare = -1;
                            } else if (ann1.getTime() < ann2.getTime()) {
                                compare = 1;
                            } else if (ann1.getTime() == ann2.getTime()) {
                                compare = 0;
                            }

                            return compare;
                        }
                    });
                    // Notifying inside the loop refreshes the whole list once per announcement.
                    adapter.notifyDataSetChanged();

                }
                // Dismissed once after all children are processed, also when the node is empty.
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled result changes nothing.
        if (resultCode == activity.RESULT_OK && requestCode == ADD_ANNOUNCEMENT) {
            String imageUrl = data.getStringExtra("image_url");
            String content = data.getStringExtra("content");
            // No time is set here and the list is not re-sorted, so the new announcement stays at
            // the end until the list is collected again.
            Announcement a = new Announcement();
            a.setImageUrl(imageUrl);
            a.setContent(content);

            announcements.add(a);
            adapter.notifyDataSetChanged();
        }
    }
}
