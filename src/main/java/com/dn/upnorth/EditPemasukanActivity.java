/*
 * Reads one income record from the Firebase Realtime Database, shows it in twenty-four text fields
 * for editing, and writes every field back when the user saves. onCreate binds the fields and
 * takes the block and record name from the launching intent. It then attaches a listener that
 * detaches itself on its first callback, so the record is read only once. save rebuilds the same
 * path from those two strings, so it depends on onCreate having run first. The shared formatter
 * groups digits for display and also supplies the grouping symbol that is stripped before storing.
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
 * Edits one record's twelve monthly income amounts and their notes, stored under
 * block/pemasukan/namaBp. Each month has an amount field and a matching "_ket" note field with
 * the same prefix.
 */
public class EditPemasukanActivity extends AppCompatActivity {
    /**
     * Amount inputs, one per month. Each one is written to the child key with the same short
     * prefix, for example "sept" for September.
     */
    EditText jan,feb,mar,apr,may,jun,jul,aug,sept,oct,nov,dec;
    /**
     * Note inputs paired with the amount fields above. Their keys add "_ket" to the month prefix,
     * for example "sept_ket".
     */
    EditText janKet,febKet,marKet,aprKet,mayKet,junKet,julKet,augKet,septKet,octKet,novKet,decKet;
    /**
     * Taken from the "nama_bp" and "block" intent extras. Together they form the record path
     * block/pemasukan/namaBp, which both the load and save use.
     */
    String namaBp,block;
    /**
     * Shown at the start of onCreate and dismissed only by one of the two listener callbacks, so
     * it covers the whole load.
     */
    AlertDialog loadingDialog;

    /**
     * Grouping pattern for displaying amounts. savePemasukan removes both '.' and this format's
     * grouping symbol, so "1,500,000" and "1.500.000" are both stored as "1500000".
     */
    DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Sets up the screen, then starts the asynchronous load. The fields stay empty until
     * onDataChange fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pemasukan);
        setTitle("Edit Pemasukan");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow in the toolbar; a tap on it reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingDialog = Tool.createLoadingDialog(this,"Memuat data...");
        loadingDialog.show();

        // Neither extra is checked here. Both go straight into the database path below and again
        // in save.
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
        // Declared final so the anonymous listener can remove itself through this reference.
        final DatabaseReference ref = db.getReference(block).child("pemasukan").child(namaBp);


        // A persistent listener turned into a one-shot read, because each callback removes it
        // before doing anything else.
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removed first so that later changes to the record, from this or another device,
                // don't rerun this method and overwrite what the user is typing.
                ref.removeEventListener(this);
                // Every value starts as "", so a month whose key is missing from the record shows
                // as an empty field.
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
                // Child keys are matched exactly, so "may" and "may_ket" go to different
                // variables. Any other key is ignored.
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

                // Amounts are trimmed before formatting, matching the trim that savePemasukan
                // applies before storing.
                jan.setText(Tool.formatAmount(formatter, january.trim()));
                feb.setText(Tool.formatAmount(formatter, february.trim()));
                mar.setText(Tool.formatAmount(formatter, march.trim()));
                apr.setText(Tool.formatAmount(formatter, april.trim()));
                // Qualified with the outer class because the local String may declared above hides
                // the EditText field of the same name.
                EditPemasukanActivity.this.may.setText(Tool.formatAmount(formatter, may));
                jun.setText(Tool.formatAmount(formatter, june.trim()));
                jul.setText(Tool.formatAmount(formatter, july.trim()));
                aug.setText(Tool.formatAmount(formatter, august.trim()));
                sept.setText(Tool.formatAmount(formatter, september.trim()));
                oct.setText(Tool.formatAmount(formatter, october.trim()));
                nov.setText(Tool.formatAmount(formatter, november.trim()));
                dec.setText(Tool.formatAmount(formatter, desember.trim()));

                janKet.setText(januaryKet);
                febKet.setText(februaryKet);
                marKet.setText(marchKet);
                aprKet.setText(aprilKet);
                // The same shadowing as above: the local mayKet string hides the field, so the
                // field is reached through the outer class.
                EditPemasukanActivity.this.mayKet.setText(mayKet);
                junKet.setText(juneKet);
                julKet.setText(julyKet);
                augKet.setText(augustKet);
                septKet.setText(septemberKet);
                octKet.setText(octoberKet);
                novKet.setText(novemberKet);
                decKet.setText(decemberKet);
                // Closed only after all twenty-four fields have been set.
                loadingDialog.dismiss();
            }

            // Runs instead of onDataChange when the read is refused or fails.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                ref.removeEventListener(this);
                // Nothing to edit: a save now would overwrite the record with empty fields.
                loadingDialog.dismiss();
                Tool.show(EditPemasukanActivity.this, "Gagal memuat data.");
                finish();
            }
        });
    }

    /**
     * Writes all twelve amounts and twelve notes as separate child writes under the record path.
     * No write is awaited, so the dialog is dismissed and the activity finished as soon as the
     * calls have been issued.
     */
    public void save(View view)
    {
        final AlertDialog dialog = Tool.createLoadingDialog(this,"Menyimpan...");
        dialog.show();
        FirebaseDatabase db =  FirebaseDatabase.getInstance();
        // Must match the path read in onCreate, or the edits would land in a different record.
        DatabaseReference ref = db.getReference(block).child("pemasukan").child(namaBp);
        // Amounts are normalized by savePemasukan; the notes below go through savePemasukanKet
        // unchanged.
        savePemasukan(this.jan,ref,"jan");
        savePemasukan(this.feb,ref,"feb");
        savePemasukan(this.mar,ref,"mar");
        savePemasukan(this.apr,ref,"apr");
        savePemasukan(this.may,ref,"may");
        savePemasukan(this.jun,ref,"jun");
        savePemasukan(this.jul,ref,"jul");
        savePemasukan(this.aug,ref,"aug");
        savePemasukan(this.sept,ref,"sept");
        savePemasukan(this.oct,ref,"oct");
        savePemasukan(this.nov,ref,"nov");
        savePemasukan(this.dec,ref,"dec");

        // Every note is written, even when empty, so clearing a note field replaces the stored
        // note with "".
        savePemasukanKet(this.janKet,ref,"jan_ket");
        savePemasukanKet(this.febKet,ref,"feb_ket");
        savePemasukanKet(this.marKet,ref,"mar_ket");
        savePemasukanKet(this.aprKet,ref,"apr_ket");
        savePemasukanKet(this.mayKet,ref,"may_ket");
        savePemasukanKet(this.junKet,ref,"jun_ket");
        savePemasukanKet(this.julKet,ref,"jul_ket");
        savePemasukanKet(this.augKet,ref,"aug_ket");
        savePemasukanKet(this.septKet,ref,"sept_ket");
        savePemasukanKet(this.octKet,ref,"oct_ket");
        savePemasukanKet(this.novKet,ref,"nov_ket");
        savePemasukanKet(this.decKet,ref,"dec_ket");

        dialog.dismiss();
        finish();
    }

    /**
     * Turns a typed or displayed amount into the stored digit string. An empty field becomes "0";
     * then '.' and the grouping symbol are stripped and surrounding spaces trimmed, so " 1.500.000
     * " is stored as "1500000". Each call is a single setValue on the child named by field,
     * replacing its old value.
     */
    private void savePemasukan(EditText editText,DatabaseReference ref,String field)
    {
        String value = editText.getText().toString();
        if(value.equals(""))
            value = "0";
        value = value.replace(".","").replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()),"").trim();
        ref.child(field).setValue(value);
    }
    /**
     * Stores the note text exactly as typed, with no trimming and no default value.
     */
    private void savePemasukanKet(EditText editText,DatabaseReference ref,String field)
    {
        String value = editText.getText().toString();
        ref.child(field).setValue(value);
    }
    /**
     * The up arrow closes the screen without saving. False is returned for every item, home
     * included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) finish();
        return false;
    }

}
