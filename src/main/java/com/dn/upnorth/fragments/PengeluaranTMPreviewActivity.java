package com.dn.upnorth.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dn.upnorth.Pengeluaran;
import com.dn.upnorth.PengeluaranAdapter;
import com.dn.upnorth.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Shows the expense notes that PengeluaranTMAdminFragment saved under tm/pengeluaran, stored as
 * <position>/<time> = title, in key order.
 */
public class PengeluaranTMPreviewActivity extends AppCompatActivity {

    RecyclerView list;
    ArrayList<Pengeluaran> p;
    PengeluaranAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengeluaran_tm_preview);
        setTitle("Pengeluaran TM");

        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        p = new ArrayList<>();
        adapter = new PengeluaranAdapter(this, p);
        list.setAdapter(adapter);

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("tm").child("pengeluaran");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    for (DataSnapshot item : snapshot.getChildren()) {
                        Pengeluaran pengeluaran = new Pengeluaran();
                        pengeluaran.setTime(Long.parseLong(item.getKey()));
                        pengeluaran.setTitle(item.getValue(String.class));
                        p.add(pengeluaran);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
