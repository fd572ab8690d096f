/*
 * Shows monthly income for one name picked from a list read from the "ttm"/"pemasukan" node in
 * Firebase. onCreateView binds the views and the two action buttons. onActivityCreated must run
 * after it: it sets button visibility from the stored email, wires the spinner, and starts one
 * read that fills the names list. The names list is shared by the spinner adapter and that read,
 * and index 0 is a placeholder prompt. Picking a real name reads that name's node once and fills
 * twelve amount fields and twelve note fields, one pair per month.
 */
package com.dn.upnorth.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dn.upnorth.AddPemasukanActivity;
import com.dn.upnorth.EditPemasukanActivity;
import com.dn.upnorth.HomeActivity;
import com.dn.upnorth.R;
import com.dn.upnorth.Tool;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PemasukanTTMFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; every findViewById goes through it.
     */
    View v;

    /**
     * Holds the monthly fields. It is hidden while the placeholder is selected or after a failed
     * read, and shown for a real name.
     */
    LinearLayout container01;

    /**
     * One amount field per month, filled with values passed through Tool.formatAmount.
     */
    EditText jan;
    EditText feb;
    EditText mar;
    EditText apr;
    EditText may;
    EditText jun;
    EditText jul;
    EditText aug;
    EditText sept;
    EditText oct;
    EditText nov;
    EditText dec;

    /**
     * One note field per month, showing the stored text as it is.
     */
    EditText janKet;
    EditText febKet;
    EditText marKet;
    EditText aprKet;
    EditText mayKet;
    EditText junKet;
    EditText julKet;
    EditText augKet;
    EditText septKet;
    EditText octKet;
    EditText novKet;
    EditText decKet;

    /**
     * Set in onActivityCreated, but the click listeners from onCreateView use it, so they rely on
     * clicks arriving after that point.
     */
    HomeActivity activity;

    AlertDialog loadingDialog;
    Spinner nameSelector;

    /**
     * Spinner positions map straight to indexes here: 0 is the "Pilih nama" prompt and later
     * entries are the child keys added by the name read.
     */
    ArrayList<String> names;
    ArrayAdapter<String> nameAdapter;
    /**
     * The pattern groups digits in threes with no fraction digits; for example 1500000 formats as
     * "1,500,000" in a locale that uses commas.
     */
    DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Stays visible until at least one name arrives from the database.
     */
    TextView text01;

    /**
     * fab opens the add screen and fab2 opens the edit screen for the selected name; both are
     * shown only for one account.
     */
    FloatingActionButton fab;
    FloatingActionButton fab2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_pemasukan, container, false);

        container01 = v.findViewById(R.id.container01);
        nameSelector = v.findViewById(R.id.name_selector);
        // The list and its placeholder are created before onActivityCreated builds the adapter
        // over them, so the spinner starts on the prompt.
        names = new ArrayList<>();
        names.add("Pilih nama");
        text01 = v.findViewById(R.id.text01);

        fab = v.findViewById(R.id.fab);
        fab2 = v.findViewById(R.id.fab2);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, AddPemasukanActivity.class);
                // The "ttm" block extra tells the opened screen which top-level node it works on.
                i.putExtra("block", "ttm");
                activity.startActivity(i);
            }
        });

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fab2 is hidden whenever the placeholder is selected, so this is normally a real
                // name key.
                String namaBp = (String) nameSelector.getSelectedItem();
                Intent i = new Intent(activity, EditPemasukanActivity.class);
                i.putExtra("block", "ttm");
                i.putExtra("nama_bp", namaBp);
                activity.startActivity(i);
            }
        });

        // Each amount and note field is looked up by its own id in fragment_pemasukan.
        jan = v.findViewById(R.id.january);
        feb = v.findViewById(R.id.february);
        mar = v.findViewById(R.id.march);
        apr = v.findViewById(R.id.april);
        may = v.findViewById(R.id.may);
        jun = v.findViewById(R.id.june);
        jul = v.findViewById(R.id.july);
        aug = v.findViewById(R.id.august);
        sept = v.findViewById(R.id.september);
        oct = v.findViewById(R.id.october);
        nov = v.findViewById(R.id.november);
        dec = v.findViewById(R.id.desember);

        janKet = v.findViewById(R.id.january_ket);
        febKet = v.findViewById(R.id.february_ket);
        marKet = v.findViewById(R.id.march_ket);
        aprKet = v.findViewById(R.id.april_ket);
        mayKet = v.findViewById(R.id.may_ket);
        junKet = v.findViewById(R.id.june_ket);
        julKet = v.findViewById(R.id.july_ket);
        augKet = v.findViewById(R.id.august_ket);
        septKet = v.findViewById(R.id.september_ket);
        octKet = v.findViewById(R.id.october_ket);
        novKet = v.findViewById(R.id.november_ket);
        decKet = v.findViewById(R.id.december_ket);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be HomeActivity, or it throws ClassCastException.
        activity = (HomeActivity) getActivity();
        final SharedPreferences sp = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // If no email was stored this is null, and the null check below then hides both buttons.
        final String email = sp.getString("email", null);
        // Only a single hard-coded email sees the buttons. INVISIBLE keeps their layout space,
        // unlike the GONE used in the spinner listener.
        if (email != null && email.equals("treasurer@finance.example")) {
            fab.setVisibility(View.VISIBLE);
            fab2.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.INVISIBLE);
            fab2.setVisibility(View.INVISIBLE);
        }

        // The adapter wraps the same names list, so names added later appear once
        // notifyDataSetChanged runs.
        nameAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names);
        nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nameSelector.setAdapter(nameAdapter);
        nameSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is selected when the adapter is first set, so the data area and
                // edit button start hidden.
                if (position == 0) {
                    container01.setVisibility(View.GONE);
                    fab2.setVisibility(View.GONE);
                } else {
                    // The email is checked again so a non-matching account never gets the edit
                    // button by picking a name.
                    if (email != null && email.equals("treasurer@finance.example")) {
                        fab2.setVisibility(View.VISIBLE);
                    } else {
                        fab2.setVisibility(View.GONE);
                    }
                    container01.setVisibility(View.VISIBLE);
                    String namaBp = names.get(position);
                    // Reads ttm/pemasukan/<selected name>, whose children are the month keys
                    // handled below.
                    final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("ttm").child("pemasukan").child(namaBp);
                    ref.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The listener removes itself on its first callback, so each selection
                            // causes exactly one read. A new listener is attached on every
                            // selection.
                            ref.removeEventListener(this);
                            // Each default is "", so a month missing from the node takes the ""
                            // path through the formatting below.
                            String january = "";
                            String february = "";
                            String march = "";
                            String april = "";
                            String may = "";
                            String june = "";
                            String july = "";
                            String august = "";
                            String september = "";
                            String october = "";
                            String november = "";
                            String december = "";

                            String januaryKet = "";
                            String februaryKet = "";
                            String marchKet = "";
                            String aprilKet = "";
                            String mayKet = "";
                            String juneKet = "";
                            String julyKet = "";
                            String augustKet = "";
                            String septemberKet = "";
                            String octoberKet = "";
                            String novemberKet = "";
                            String decemberKet = "";
                            // Keys are the three-letter month names, except "sept", plus the same
                            // keys with "_ket" for notes. Any other key is ignored.
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                String month = snapshot.getKey();
                                if (month.equals("jan"))
                                    january = snapshot.getValue(String.class);
                                else if (month.equals("feb"))
                                    february = snapshot.getValue(String.class);
                                else if (month.equals("mar"))
                                    march = snapshot.getValue(String.class);
                                else if (month.equals("apr"))
                                    april = snapshot.getValue(String.class);
                                else if (month.equals("may"))
                                    may = snapshot.getValue(String.class);
                                else if (month.equals("jun"))
                                    june = snapshot.getValue(String.class);
                                else if (month.equals("jul"))
                                    july = snapshot.getValue(String.class);
                                else if (month.equals("aug"))
                                    august = snapshot.getValue(String.class);
                                else if (month.equals("sept"))
                                    september = snapshot.getValue(String.class);
                                else if (month.equals("oct"))
                                    october = snapshot.getValue(String.class);
                                else if (month.equals("nov"))
                                    november = snapshot.getValue(String.class);
                                else if (month.equals("dec"))
                                    december = snapshot.getValue(String.class);

                                else if (month.equals("jan_ket"))
                                    januaryKet = snapshot.getValue(String.class);
                                else if (month.equals("feb_ket"))
                                    februaryKet = snapshot.getValue(String.class);
                                else if (month.equals("mar_ket"))
                                    marchKet = snapshot.getValue(String.class);
                                else if (month.equals("apr_ket"))
                                    aprilKet = snapshot.getValue(String.class);
                                else if (month.equals("may_ket"))
                                    mayKet = snapshot.getValue(String.class);
                                else if (month.equals("jun_ket"))
                                    juneKet = snapshot.getValue(String.class);
                                else if (month.equals("jul_ket"))
                                    julyKet = snapshot.getValue(String.class);
                                else if (month.equals("aug_ket"))
                                    augustKet = snapshot.getValue(String.class);
                                else if (month.equals("sept_ket"))
                                    septemberKet = snapshot.getValue(String.class);
                                else if (month.equals("oct_ket"))
                                    octoberKet = snapshot.getValue(String.class);
                                else if (month.equals("nov_ket"))
                                    novemberKet = snapshot.getValue(String.class);
                                else if (month.equals("dec_ket"))
                                    decemberKet = snapshot.getValue(String.class);
                            }
                            // Spaces are stripped before formatting, so a stored "1 500 000" is
                            // passed to Tool.formatAmount as "1500000".
                            january = january.replace(" ", "");
                            february = february.replace(" ", "");
                            march = march.replace(" ", "");
                            april = april.replace(" ", "");
                            may = may.replace(" ", "");
                            june = june.replace(" ", "");
                            july = july.replace(" ", "");
                            august = august.replace(" ", "");
                            september = september.replace(" ", "");
                            october = october.replace(" ", "");
                            november = november.replace(" ", "");
                            december = december.replace(" ", "");
                            jan.setText(Tool.formatAmount(formatter, january));
                            feb.setText(Tool.formatAmount(formatter, february));
                            mar.setText(Tool.formatAmount(formatter, march));
                            apr.setText(Tool.formatAmount(formatter, april));
                            // The local variable may shadows the field of the same name, so the
                            // field is reached through the outer instance. mayKet at 284 works the
                            // same way.
                            PemasukanTTMFragment.this.may.setText(Tool.formatAmount(formatter, may));
                            jun.setText(Tool.formatAmount(formatter, june));
                            jul.setText(Tool.formatAmount(formatter, july));
                            aug.setText(Tool.formatAmount(formatter, august));
                            sept.setText(Tool.formatAmount(formatter, september));
                            oct.setText(Tool.formatAmount(formatter, october));
                            nov.setText(Tool.formatAmount(formatter, november));
                            dec.setText(Tool.formatAmount(formatter, december));

                            janKet.setText(januaryKet);
                            febKet.setText(februaryKet);
                            marKet.setText(marchKet);
                            aprKet.setText(aprilKet);
                            PemasukanTTMFragment.this.mayKet.setText(mayKet);
                            junKet.setText(juneKet);
                            julKet.setText(julyKet);
                            augKet.setText(augustKet);
                            septKet.setText(septemberKet);
                            octKet.setText(octoberKet);
                            novKet.setText(novemberKet);
                            decKet.setText(decemberKet);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // On failure the listener is removed, the partly filled area is
                            // hidden, and a load-error message is shown.
                            ref.removeEventListener(this);
                            container01.setVisibility(View.GONE);
                            Tool.show(activity, "Gagal memuat data.");
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reads the list of names once. Each child key of ttm/pemasukan becomes a spinner entry
        // after the placeholder.
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("ttm").child("pemasukan");
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ref.removeEventListener(this);
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String namaBp = snapshot.getKey();
                    names.add(namaBp);
                    nameAdapter.notifyDataSetChanged();
                    // If the node has no children this line never runs, and text01 stays visible.
                    text01.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                ref.removeEventListener(this);
                // After a failed read the spinner holds only the placeholder.
                Tool.show(activity, "Gagal memuat data.");
            }
        });
    }

}
