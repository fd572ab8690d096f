/*
 * Shows the monthly income figures of one chosen name for the "tm" block, read once from Firebase
 * Realtime Database. onCreateView inflates the layout and binds the widgets. onActivityCreated
 * then loads the child keys under tm/pemasukan into a spinner whose first slot is a placeholder.
 * Picking a real name reads tm/pemasukan/<name> once and fills twelve amount fields and twelve
 * note fields. Two floating buttons open the add and edit screens with the same block key, and
 * whether they are visible depends on the email saved in the "data" preferences matching one
 * hard-coded address.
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

/**
 * The view fields are bound in onCreateView, but activity is only assigned in onActivityCreated,
 * so the click listeners and database callbacks rely on that second step having run first.
 */
public class PemasukanTMFragment extends Fragment{
    View v;
    HomeActivity activity;

    AlertDialog loadingDialog;

    /**
     * Groups digits in threes with the default locale's grouping separator; it is handed to
     * Tool.formatAmount for every amount field.
     */
    DecimalFormat formatter = new DecimalFormat("#,###,###");

    LinearLayout container01;
    Spinner nameSelector;
    ArrayAdapter<String> nameAdapter;
    /**
     * Holds the spinner entries in display order, so a spinner position maps directly to
     * names.get(position).
     */
    ArrayList<String> names;
    TextView text01;

    FloatingActionButton fab, fab2;

    /**
     * Amount fields, one per month, each paired with the note field of the same month on the next
     * line.
     */
    EditText jan, feb, mar, apr, may, jun, jul, aug, sept, oct, nov, dec;
    EditText janKet, febKet, marKet, aprKet, mayKet, junKet, julKet, augKet, septKet, octKet, novKet, decKet;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_pemasukan, container, false);

        container01 = v.findViewById(R.id.container01);
        nameSelector = v.findViewById(R.id.name_selector);
        // onItemSelected treats position 0 as "nothing chosen", so this entry must stay first and
        // real names are only appended after it.
        names = new ArrayList<>(); names.add("Pilih nama"); //index 0 is placeholder
        text01 = v.findViewById(R.id.text01);

        fab = v.findViewById(R.id.fab);
        fab2 = v.findViewById(R.id.fab2);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, AddPemasukanActivity.class);
                // "tm" matches the root node this fragment reads from, so the add screen writes to
                // the same block.
                i.putExtra("block", "tm");
                activity.startActivity(i);
            }
        });
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the spinner's current label; the real names are the database keys under
                // tm/pemasukan, so this value names the node the edit screen will work on.
                String namaBp = (String)nameSelector.getSelectedItem();
                Intent i = new Intent(activity, EditPemasukanActivity.class);
                i.putExtra("block", "tm");
                i.putExtra("nama_bp", namaBp);
                activity.startActivity(i);
            }
        });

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
        // Assigned here rather than in onCreateView because the host activity is reached through
        // getActivity() at this point in the lifecycle; the cast requires the host to be a
        // HomeActivity.
        activity = (HomeActivity) getActivity();

        SharedPreferences pref = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        String email = pref.getString("email", null);
        // Only the one account whose stored email equals this literal sees both buttons; a missing
        // email (null) takes the else branch and hides them.
        if (email != null && email.equals("treasurer1@club.example")) {
            fab.setVisibility(View.VISIBLE);
            fab2.setVisibility(View.VISIBLE);
        }else {
            fab.setVisibility(View.INVISIBLE);
            fab2.setVisibility(View.INVISIBLE);
        }

        nameAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, names);
        nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nameSelector.setAdapter(nameAdapter);
        // Each selection of a real name starts a fresh one-shot read, so switching names reloads
        // the form from the database.
        nameSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder hides the form and the edit button, since there is no name to
                // edit.
                if (position == 0) {
                    container01.setVisibility(View.GONE);
                    fab2.setVisibility(View.GONE);
                }else {
                    Tool.log("Email: " + email);
                    // For the matching account the edit button is shown again after the
                    // placeholder branch hid it; for other accounts the add button is removed from
                    // layout, while fab2 keeps whatever state it was last given.
                    if (email != null && email.equals("treasurer1@club.example")) {
                        fab2.setVisibility(View.VISIBLE);
                    }else {
                        fab.setVisibility(View.GONE);
                    }
                    container01.setVisibility(View.VISIBLE);
                    String namaBp = names.get(position);
                    // Reads the node tm/pemasukan/<name>, whose children are keyed by month codes
                    // and by the same codes with a "_ket" suffix.
                    final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("tm").child("pemasukan").child(namaBp);
                    ref.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Removing the listener in its first callback turns it into a single
                            // read: later changes in the database do not refresh the fields until
                            // the name is selected again.
                            ref.removeEventListener(this);
                            // Starting every value at "" means a month absent from the snapshot is
                            // shown as an empty field instead of keeping the previous name's text.
                            String iJan = "", iFeb = "", iMar = "", iApr = "", iMay = "", iJun = "", iJul = "", iAug = "", iSept = "", iOct = "", iNov = "", iDec = "";
                            String iJanKet = "", iFebKet = "", iMarKet = "", iAprKet = "", iMayKet = "", iJunKet = "", iJulKet = "", iAugKet = "", iSeptKet = "", iOctKet = "", iNovKet = "", iDecKet = "";
                            // Keys are matched exactly, so September must be stored as "sept" and
                            // "desember" is only a layout id; any other key is ignored.
                            for (DataSnapshot mDs : dataSnapshot.getChildren()){
                                String month = mDs.getKey();
                                if (month.equals("jan"))iJan = mDs.getValue(String.class);
                                else if (month.equals("feb"))iFeb = mDs.getValue(String.class);
                                else if (month.equals("mar"))iMar = mDs.getValue(String.class);
                                else if (month.equals("apr"))iApr = mDs.getValue(String.class);
                                else if (month.equals("may"))iMay = mDs.getValue(String.class);
                                else if (month.equals("jun"))iJun = mDs.getValue(String.class);
                                else if (month.equals("jul"))iJul = mDs.getValue(String.class);
                                else if (month.equals("aug"))iAug = mDs.getValue(String.class);
                                else if (month.equals("sept"))iSept = mDs.getValue(String.class);
                                else if (month.equals("oct"))iOct = mDs.getValue(String.class);
                                else if (month.equals("nov"))iNov = mDs.getValue(String.class);
                                else if (month.equals("dec"))iDec = mDs.getValue(String.class);
                                else if (month.equals("jan_ket"))iJanKet = mDs.getValue(String.class);
                                else if (month.equals("feb_ket"))iFebKet = mDs.getValue(String.class);
                                else if (month.equals("mar_ket"))iMarKet = mDs.getValue(String.class);
                                else if (month.equals("apr_ket"))iAprKet = mDs.getValue(String.class);
                                else if (month.equals("may_ket"))iMayKet = mDs.getValue(String.class);
                                else if (month.equals("jun_ket"))iJunKet = mDs.getValue(String.class);
                                else if (month.equals("jul_ket"))iJulKet = mDs.getValue(String.class);
                                else if (month.equals("aug_ket"))iAugKet = mDs.getValue(String.class);
                                else if (month.equals("sept_ket"))iSeptKet = mDs.getValue(String.class);
                                else if (month.equals("oct_ket"))iOctKet = mDs.getValue(String.class);
                                else if (month.equals("nov_ket"))iNovKet = mDs.getValue(String.class);
                                else if (month.equals("dec_ket"))iDecKet = mDs.getValue(String.class);
                            }

                            // Only plain spaces are stripped. Stored amounts may contain them, but
                            // no other separator is removed.
                            iJan = iJan.replace(" ", "");
                            iFeb = iFeb.replace(" ", "");
                            iMar = iMar.replace(" ", "");
                            iApr = iApr.replace(" ", "");
                            iMay = iMay.replace(" ", "");
                            iJun = iJun.replace(" ", "");
                            iJul = iJul.replace(" ", "");
                            iAug = iAug.replace(" ", "");
                            iSept = iSept.replace(" ", "");
                            iOct = iOct.replace(" ", "");
                            iNov = iNov.replace(" ", "");
                            iDec = iDec.replace(" ", "");

                            // A whole number once spaces are removed is shown with grouping; any
                            // other value, or "" for a missing month, is shown as it is.
                            // Example: "1 500 000" becomes 1500000 and shows as "1,500,000".
                            jan.setText(Tool.formatAmount(formatter, iJan));
                            feb.setText(Tool.formatAmount(formatter, iFeb));
                            mar.setText(Tool.formatAmount(formatter, iMar));
                            apr.setText(Tool.formatAmount(formatter, iApr));
                            may.setText(Tool.formatAmount(formatter, iMay));
                            jun.setText(Tool.formatAmount(formatter, iJun));
                            jul.setText(Tool.formatAmount(formatter, iJul));
                            aug.setText(Tool.formatAmount(formatter, iAug));
                            sept.setText(Tool.formatAmount(formatter, iSept));
                            oct.setText(Tool.formatAmount(formatter, iOct));
                            nov.setText(Tool.formatAmount(formatter, iNov));
                            dec.setText(Tool.formatAmount(formatter, iDec));

                            // Notes are shown exactly as stored, without space stripping or number
                            // formatting.
                            janKet.setText(iJanKet);
                            febKet.setText(iFebKet);
                            marKet.setText(iMarKet);
                            aprKet.setText(iAprKet);
                            mayKet.setText(iMayKet);
                            junKet.setText(iJunKet);
                            julKet.setText(iJulKet);
                            augKet.setText(iAugKet);
                            septKet.setText(iSeptKet);
                            octKet.setText(iOctKet);
                            novKet.setText(iNovKet);
                            decKet.setText(iDecKet);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // On a failed or denied read the form is hidden so no stale figures
                            // from an earlier name stay visible.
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

        // One-shot read of the whole tm/pemasukan node; only the keys of its direct children are
        // used, as the list of names.
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("tm").child("pemasukan");
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ref.removeEventListener(this);
                for (DataSnapshot mDs : dataSnapshot.getChildren()){
                    String namaBp = mDs.getKey();
                    // Names are appended after the placeholder in the order the snapshot returns
                    // its children; if this read ran twice, the same names would be appended
                    // again.
                    names.add(namaBp);
                    // The adapter is refreshed for each added name; the hint text is hidden as
                    // soon as one name exists, and stays visible when the node has no children.
                    nameAdapter.notifyDataSetChanged();
                    text01.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure the spinner keeps only the placeholder and the user gets a short
                // message through Tool.show.
                ref.removeEventListener(this);
                Tool.show(activity, "Gagal memuat data.");
            }
        });
    }
}
