/*
 * Loads one expense record under block/pengeluaran/namaBp from the Firebase Realtime Database into
 * twelve amount fields and twelve note fields, then writes them all back when save is called.
 * onCreate reads the path parts from the intent and attaches a listener that removes itself on its
 * first callback. The record is therefore read once, and later remote changes don't reset the
 * form. save issues one write per field to the same path and closes the activity without waiting
 * for the writes. The shared formatter groups amounts for display and tells savePengeluaran which
 * grouping symbol to remove.
 */
package com.dn.upnorth;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;

/**
 * Amounts and notes are stored as strings under keys made from a month prefix, with "_ket" added
 * for notes.
 */
public class EditPengeluaranActivity extends AppCompatActivity {
    /**
     * Month amount inputs. Each is saved under the matching short key, including "sept" for
     * September.
     */
    EditText jan,feb,mar,apr,may,jun,jul,aug,sept,oct,nov,dec;
    /**
     * Note inputs paired with the amounts. Each key is the month prefix plus "_ket".
     */
    EditText janKet,febKet,marKet,aprKet,mayKet,junKet,julKet,augKet,septKet,octKet,novKet,decKet;
    /**
     * Taken from the "nama_bp" and "block" extras. They build the record path in onCreate and
     * again in save.
     */
    String namaBp,block;
    /**
     * Visible from onCreate until one of the listener callbacks dismisses it.
     */
    AlertDialog loadingDialog;

    /**
     * Display pattern with grouping. 1500000 shows as "1,500,000" or "1.500.000", depending on the
     * default locale's grouping symbol. savePengeluaran strips '.' and that symbol before storing.
     */
    DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Binds the views and starts an asynchronous read. The fields stay empty until onDataChange
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pengeluaran);
        setTitle("Edit Month");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, which reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingDialog = Tool.createLoadingDialog(this,"Memuat data...");
        loadingDialog.show();

        // Used without a check to build the database path here and in save.
        namaBp = getIntent().getStringExtra("nama_bp");
        block = getIntent().getStringExtra("block");
        jan = findViewById(R.id.january);
        feb = findViewById(R.id.february);
        mar = findViewById(R.id.march);
        apr = findViewById(R.id.april);
        may = findViewById(R.id.may);
        jun = findViewById(R.id.june);
        jul = findViewById(R.id.july);
        aug = findViewById(R.id.august);
        sept = findViewById(R.id.september);
        oct = findViewById(R.id.october);
        nov = findViewById(R.id.november);
        dec = findViewById(R.id.desember);

        janKet = findViewById(R.id.january_ket);
        febKet = findViewById(R.id.february_ket);
        marKet = findViewById(R.id.march_ket);
        aprKet = findViewById(R.id.april_ket);
        mayKet = findViewById(R.id.may_ket);
        junKet = findViewById(R.id.june_ket);
        julKet = findViewById(R.id.july_ket);
        augKet = findViewById(R.id.august_ket);
        septKet = findViewById(R.id.september_ket);
        octKet = findViewById(R.id.october_ket);
        novKet = findViewById(R.id.november_ket);
        decKet = findViewById(R.id.december_ket);


        FirebaseDatabase db =  FirebaseDatabase.getInstance();
        // Declared final so the anonymous listener can call removeEventListener on it.
        final DatabaseReference ref = db.getReference(block).child("pengeluaran").child(namaBp);


        // Each callback removes the listener first, which turns this into a single read.
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Without this removal, each later change to the record would rerun the method and
                // replace the user's edits with the stored values.
                ref.removeEventListener(this);
                // The "" defaults mean a month or note missing from the record is shown blank.
                String january="",february="",march="",april="",may="",june="",july="",august="",september="",october="",november="",desember="";
                String januaryKet = "";
                String februaryKet = "";
                String marchKet = "";
                String aprilKet = "";
                String mayKet = "";
                String juneKet = "";
                String julyKet = "";
                String augustKet = "";
                String septemberKet = "";
                String octoberKet ="";
                String novemberKet="";
                String decemberKet="";
                // Keys are matched exactly, so "may" and "may_ket" fill different locals and
                // unknown keys are skipped.
                for (DataSnapshot sn : dataSnapshot.getChildren()) {
                    String key = sn.getKey();
                    if (key.equals("jan")) {
                        january = sn.getValue(String.class);
                    }
                    else if (key.equals("feb")) {
                        february = sn.getValue(String.class);
                    }
                    else if (key.equals("mar")) {
                        march = sn.getValue(String.class);
                    }
                    else if (key.equals("apr")) {
                        april = sn.getValue(String.class);
                    }
                    else if (key.equals("may")) {
                        may = sn.getValue(String.class);
                    }
                    else if (key.equals("jun")) {
                        june = sn.getValue(String.class);
                    }
                    else if (key.equals("jul")) {
                        july = sn.getValue(String.class);
                    }
                    else if (key.equals("aug")) {
                        august = sn.getValue(String.class);
                    }
                    else if (key.equals("sept")) {
                        september = sn.getValue(String.class);
                    }
                    else if (key.equals("oct")) {
                        october = sn.getValue(String.class);
                    }
                    else if (key.equals("nov")) {
                        november = sn.getValue(String.class);
                    }
                    else if (key.equals("dec")) {
                        desember = sn.getValue(String.class);
                    }
                    else if(key.equals("jan_ket")) {
                        januaryKet = sn.getValue(String.class);
                    }
                    else if(key.equals("feb_ket")) {
                        februaryKet = sn.getValue(String.class);
                    }
                    else if(key.equals("mar_ket")) {
                        marchKet = sn.getValue(String.class);
                    }
                    else if(key.equals("apr_ket")) {
                        aprilKet = sn.getValue(String.class);
                    }
                    else if(key.equals("may_ket")) {
                        mayKet = sn.getValue(String.class);
                    }
                    else if(key.equals("jun_ket")) {
                        juneKet = sn.getValue(String.class);
                    }
                    else if(key.equals("jul_ket")) {
                        julyKet = sn.getValue(String.class);
                    }
                    else if(key.equals("aug_ket")) {
                        augustKet = sn.getValue(String.class);
                    }
                    else if(key.equals("sept_ket")) {
                        septemberKet = sn.getValue(String.class);
                    }
                    else if(key.equals("oct_ket")) {
                        octoberKet = sn.getValue(String.class);
                    }
                    else if(key.equals("nov_ket")) {
                        novemberKet = sn.getValue(String.class);
                    }
                    else if(key.equals("dec_ket")) {
                        decemberKet = sn.getValue(String.class);
                    }
                }

                // A plain whole-number string such as 1500000 is re-displayed with grouping; any
                // other text, or "" for a missing month, is shown as it is.
                jan.setText(Tool.formatAmount(formatter, january));
                feb.setText(Tool.formatAmount(formatter, february));
                mar.setText(Tool.formatAmount(formatter, march));
                apr.setText(Tool.formatAmount(formatter, april));
                // The outer class is named explicitly because the local may string shadows the
                // EditText field.
                EditPengeluaranActivity.this.may.setText(Tool.formatAmount(formatter, may));
                jun.setText(Tool.formatAmount(formatter, june));
                jul.setText(Tool.formatAmount(formatter, july));
                aug.setText(Tool.formatAmount(formatter, august));
                sept.setText(Tool.formatAmount(formatter, september));
                oct.setText(Tool.formatAmount(formatter, october));
                nov.setText(Tool.formatAmount(formatter, november));
                dec.setText(Tool.formatAmount(formatter, desember));

                janKet.setText(januaryKet);
                febKet.setText(februaryKet);
                marKet.setText(marchKet);
                aprKet.setText(aprilKet);
                // The local mayKet string shadows the field here in the same way.
                EditPengeluaranActivity.this.mayKet.setText(mayKet);
                junKet.setText(juneKet);
                julKet.setText(julyKet);
                augKet.setText(augustKet);
                septKet.setText(septemberKet);
                octKet.setText(octoberKet);
                novKet.setText(novemberKet);
                decKet.setText(decemberKet);
                // Dismissed only once every field has been given its text.
                loadingDialog.dismiss();
            }

            // Called instead of onDataChange when the read fails or is refused.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                ref.removeEventListener(this);
                // Nothing to edit: a save now would overwrite the record with empty fields.
                loadingDialog.dismiss();
                Tool.show(EditPengeluaranActivity.this, "Gagal memuat data.");
                finish();
            }
        });
    }

    /**
     * Each amount and note is written by its own setValue call on a child of the record. The calls
     * are not awaited: the dialog closes and the activity finishes as soon as they are issued.
     */
    public void save(View view)
    {
        final AlertDialog dialog = Tool.createLoadingDialog(this,"Menyimpan...");
        dialog.show();
        FirebaseDatabase db =  FirebaseDatabase.getInstance();
        // Must be the same path that onCreate read from, so the edits replace the record that was
        // shown.
        DatabaseReference ref = db.getReference(block).child("pengeluaran").child(namaBp);
        // Amounts pass through savePengeluaran, where an empty field is stored as "0".
        savePengeluaran(this.jan,ref,"jan");
        savePengeluaran(this.feb,ref,"feb");
        savePengeluaran(this.mar,ref,"mar");
        savePengeluaran(this.apr,ref,"apr");
        savePengeluaran(this.may,ref,"may");
        savePengeluaran(this.jun,ref,"jun");
        savePengeluaran(this.jul,ref,"jul");
        savePengeluaran(this.aug,ref,"aug");
        savePengeluaran(this.sept,ref,"sept");
        savePengeluaran(this.oct,ref,"oct");
        savePengeluaran(this.nov,ref,"nov");
        savePengeluaran(this.dec,ref,"dec");

        // Notes are written as typed, so an empty note field overwrites any stored note with "".
        savePengeluaranKet(this.janKet,ref,"jan_ket");
        savePengeluaranKet(this.febKet,ref,"feb_ket");
        savePengeluaranKet(this.marKet,ref,"mar_ket");
        savePengeluaranKet(this.aprKet,ref,"apr_ket");
        savePengeluaranKet(this.mayKet,ref,"may_ket");
        savePengeluaranKet(this.junKet,ref,"jun_ket");
        savePengeluaranKet(this.julKet,ref,"jul_ket");
        savePengeluaranKet(this.augKet,ref,"aug_ket");
        savePengeluaranKet(this.septKet,ref,"sept_ket");
        savePengeluaranKet(this.octKet,ref,"oct_ket");
        savePengeluaranKet(this.novKet,ref,"nov_ket");
        savePengeluaranKet(this.decKet,ref,"dec_ket");

        dialog.dismiss();
        finish();
    }

    /**
     * Stores an amount as a string with '.' and the locale's grouping symbol removed, so
     * "1.500.000" or "1,500,000" becomes "1500000". An empty field becomes "0". Whitespace is kept
     * as typed.
     */
    private void savePengeluaran(EditText editText,DatabaseReference ref,String field)
    {
        String value = editText.getText().toString();
        if(value.equals(""))
            value = "0";
        value = value.replace(".","").replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()),"");
        ref.child(field).setValue(value);
    }
    /**
     * The note is stored verbatim, with no trimming and no default value.
     */
    private void savePengeluaranKet(EditText editText,DatabaseReference ref,String field)
    {
        String value = editText.getText().toString();
        ref.child(field).setValue(value);
    }
    /**
     * The up arrow finishes the screen without saving. False is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) finish();
        return false;
    }

}
