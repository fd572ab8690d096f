/*
 * Edits the list of expense notes stored under "tm"/"pengeluaran". onActivityCreated shows a
 * loading dialog, wires the buttons and calls getExistingNote, whose single read builds one row
 * per stored entry through addExistingNote. Each row is bound to one Pengeluaran object in p: date
 * and text edits write straight into that object, and the close icon removes both row and object.
 * save deletes the node and rewrites p in list order, and check saves before opening a preview
 * screen.
 */
package com.dn.upnorth.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dn.upnorth.HomeActivity;
import com.dn.upnorth.Pengeluaran;
import com.dn.upnorth.R;
import com.dn.upnorth.Tool;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;

public class PengeluaranTMAdminFragment extends Fragment {
    View v;
    HomeActivity activity;
    AlertDialog loadingDialog;

    SharedPreferences sp;

    Button save;
    LinearLayout ctr;
    Button add, check;
    /**
     * p mirrors the rows in ctr in the same order, because each row and its entry are added
     * together. This order becomes the saved positions.
     */
    ArrayList<Pengeluaran> p;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_pengeluaran_admin, container, false);
        // save is bound here so onActivityCreated can attach its listener.
        save = v.findViewById(R.id.save);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (HomeActivity) getActivity();
        loadingDialog = Tool.createLoadingDialog(activity, "Memuat data...");
        // The dialog stays up until getExistingNote's read succeeds or fails.
        loadingDialog.show();

        sp = activity.getSharedPreferences("data", Context.MODE_PRIVATE);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save(view);
            }
        });

        ctr = v.findViewById(R.id.ctr);
        add = v.findViewById(R.id.add);
        check = v.findViewById(R.id.check);
        p = new ArrayList<>();
        // p starts empty, so the rows come only from the stored data.
        getExistingNote(ctr, p);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new row goes at the end of the layout and of p, so it is saved last.
                addNote(ctr, p);
            }
        });

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The writes are issued before the preview screen starts.
                save(view);
                Intent i = new Intent(activity, PengeluaranTMPreviewActivity.class);
                startActivity(i);
            }
        });
    }

    public void getExistingNote(final LinearLayout ll, final ArrayList<Pengeluaran> p) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("tm").child("pengeluaran");
        // A single-value listener reads the node once and then detaches.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The outer children are the 1-based positions written by save. Each holds one
                // child whose key is the time in milliseconds and whose value is the title.
                // Firebase sorts integer-like keys numerically, so "10" comes after "2".
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    for (DataSnapshot item : snapshot.getChildren()) {
                        String key = item.getKey();
                        // A key that is not a number makes Long.parseLong throw
                        // NumberFormatException.
                        long time = Long.parseLong(key);
                        String title = item.getValue(String.class);
                        Pengeluaran pengeluaran = new Pengeluaran();
                        pengeluaran.setTime(time);
                        pengeluaran.setTitle(title);
                        addExistingNote(ll, p, pengeluaran);
                    }
                }
                // Save and check replace the stored list, so they wait behind this dialog for it.
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                loadingDialog.dismiss();
                // After a failed load p is empty, so saving would erase the stored list. Both
                // buttons are disabled to prevent that.
                save.setEnabled(false);
                check.setEnabled(false);
                Tool.show(activity, "Gagal memuat data.");
            }
        });
    }

    /**
     * Builds one row bound to an entry that already exists, with its title pre-filled, and appends
     * both the row and the entry.
     */
    public void addExistingNote(final LinearLayout ll, final ArrayList<Pengeluaran> p, final Pengeluaran pengeluaran) {
        // The row is inflated without a parent, so layout params are set on it explicitly.
        final View v = LayoutInflater.from(activity).inflate(R.layout.pengeluaran_admin_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row gets 16dp margins on left, top and right and none at the bottom, which spaces
        // the rows vertically.
        params.setMargins(Tool.dpToPx(activity, 16), Tool.dpToPx(activity, 16), Tool.dpToPx(activity, 16), 0);
        v.setLayoutParams(params);

        final Button chooseDate = v.findViewById(R.id.choose_date);
        chooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the entry's current date.
                final DatePicker dp = new DatePicker(activity);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(pengeluaran.getTime());
                dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setView(dp)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only day, month and year are replaced in a Calendar for the
                                // current moment, so the time of day is the clock time at OK.
                                // Picking 5 March at 14:07 stores 5 March 14:07.
                                Calendar c = Calendar.getInstance();
                                c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                                c.set(Calendar.MONTH, dp.getMonth());
                                c.set(Calendar.YEAR, dp.getYear());
                                pengeluaran.setTime(c.getTimeInMillis());
                            }
                        })
                        .setNegativeButton("Batal", null)
                        .create();
                dialog.show();
            }
        });

        EditText et = v.findViewById(R.id.ket);
        // The text is set before the watcher is attached, so the initial fill does not go through
        // setTitle.
        et.setText(pengeluaran.getTitle());
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke updates the title, so save writes whatever text the field holds
                // at that moment.
                pengeluaran.setTitle(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ImageView closeIcon = v.findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tool.log("Close icon clicked");
                // The row and its entry are removed together, which keeps p aligned with the
                // layout.
                ll.removeView(v);
                p.remove(pengeluaran);
            }
        });
        ll.addView(v);
        p.add(pengeluaran);
    }

    /**
     * Works like addExistingNote, but for a fresh entry dated now whose title is set only once the
     * user types.
     */
    public void addNote(final LinearLayout ll, final ArrayList<Pengeluaran> p) {
        final View v = LayoutInflater.from(activity).inflate(R.layout.pengeluaran_admin_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Tool.dpToPx(activity, 16), Tool.dpToPx(activity, 16), Tool.dpToPx(activity, 16), 0);
        v.setLayoutParams(params);

        final Pengeluaran pengeluaran = new Pengeluaran();
        pengeluaran.setTime(System.currentTimeMillis());

        final Button chooseDate = v.findViewById(R.id.choose_date);
        chooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DatePicker dp = new DatePicker(activity);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(pengeluaran.getTime());
                dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setView(dp)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Calendar c = Calendar.getInstance();
                                c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                                c.set(Calendar.MONTH, dp.getMonth());
                                c.set(Calendar.YEAR, dp.getYear());
                                pengeluaran.setTime(c.getTimeInMillis());
                            }
                        })
                        .setNegativeButton("Batal", null)
                        .create();
                dialog.show();
            }
        });

        EditText et = v.findViewById(R.id.ket);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                pengeluaran.setTitle(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ImageView closeIcon = v.findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tool.log("Close icon clicked");
                ll.removeView(v);
                p.remove(pengeluaran);
            }
        });
        ll.addView(v);
        p.add(pengeluaran);
    }

    public void save(View view) {
        final AlertDialog dialog = Tool.createLoadingDialog(activity, "Menyimpan...");
        dialog.show();

        // Replaces the whole list; entries are stored as <position>/<time> = title
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("tm").child("pengeluaran");
        // removeValue runs before the writes are queued, so entries deleted from p disappear. With
        // two entries the node becomes 1/<time1> and 2/<time2>.
        ref.removeValue();
        for (int i = 0; i < p.size(); i++) {
            Pengeluaran pengeluaran = p.get(i);
            int index = i + 1;
            long time = pengeluaran.getTime();
            ref.child(Integer.toString(index)).child(Long.toString(time)).setValue(pengeluaran.getTitle());
        }
        // The dialog closes once the writes are issued; no completion callback is awaited.
        dialog.dismiss();
    }
}
