/*
 * Collects a name and, for each of the twelve months, an amount and a free-text ket value, then
 * writes them under block/pemasukan/name in the Realtime Database. The block segment comes from
 * the launching intent's "block" extra, read in onCreate before save can run. save validates the
 * name, then calls savePemasukan for the twelve amounts and savePemasukanKet for the twelve texts.
 * Each of those calls writes one child of the same reference.
 */
package com.dn.upnorth;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DecimalFormat;

public class AddPemasukanActivity extends AppCompatActivity {

    /**
     * Twelve amount fields follow, one per month, then twelve matching ket fields; each pair is
     * written to keys such as jan and jan_ket.
     */
    EditText nameField;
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

    DecimalFormat formatter = new DecimalFormat("#,###,###");

    /**
     * First path segment for every write in save; set from the intent extra in onCreate.
     */
    String block;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pemasukan);
        setTitle("Tambah Pemasukan");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected handles by closing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        block = getIntent().getStringExtra("block");

        nameField = findViewById(R.id.name);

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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen without saving anything; the method returns false in
        // every case.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return false;
    }

    public void save(View v) {
        final String name = nameField.getText().toString();

        // An empty name is rejected, and so is one with a character that a database key cannot
        // hold (. # $ [ ]) or a '/', which would nest the row. The name is used as the child key,
        // so saving an existing name overwrites its values.
        if (name.equals("") || name.matches(".*[.#$\\[\\]/].*")) {
            Tool.show(this, "Mohon masukkan nama dengan benar");
        } else {
            // Shown while the writes are issued and dismissed right after, because none of the
            // writes is awaited.
            final AlertDialog dialog = Tool.createLoadingDialog(this, "Menyimpan...");
            dialog.show();

            FirebaseDatabase db = FirebaseDatabase.getInstance();
            // For example, block "A" and name "Kas" give the path A/pemasukan/Kas, whose month
            // keys are replaced on each save.
            final DatabaseReference ref = db.getReference(block).child("pemasukan").child(name);
                // Twelve separate writes, one per month key, not grouped into a single update; a
                // field left blank is saved as "0".
                savePemasukan(jan, ref, "jan");
                savePemasukan(feb, ref, "feb");
                savePemasukan(mar, ref, "mar");
                savePemasukan(apr, ref, "apr");
                savePemasukan(may, ref, "may");
                savePemasukan(jun, ref, "jun");
                savePemasukan(jul, ref, "jul");
                savePemasukan(aug, ref, "aug");
                savePemasukan(sept, ref, "sept");
                savePemasukan(oct, ref, "oct");
                savePemasukan(nov, ref, "nov");
                savePemasukan(dec, ref, "dec");

                // Ket texts are stored exactly as typed, so a blank field stores an empty string.
                savePemasukanKet(janKet, ref, "jan_ket");
                savePemasukanKet(febKet, ref, "feb_ket");
                savePemasukanKet(marKet, ref, "mar_ket");
                savePemasukanKet(aprKet, ref, "apr_ket");
                savePemasukanKet(mayKet, ref, "may_ket");
                savePemasukanKet(junKet, ref, "jun_ket");
                savePemasukanKet(julKet, ref, "jul_ket");
                savePemasukanKet(augKet, ref, "aug_ket");
                savePemasukanKet(septKet, ref, "sept_ket");
                savePemasukanKet(octKet, ref, "oct_ket");
                savePemasukanKet(novKet, ref, "nov_ket");
                savePemasukanKet(decKet, ref, "dec_ket");

            // finish runs right after the writes are queued, leaving the Firebase client to send
            // them in the background.
            dialog.dismiss();
            finish();
        }
    }

    /**
     * Normalises one amount before writing it. Empty input becomes "0", and every '.' is stripped,
     * so "1.500.000" is stored as the string "1500000". Other characters, such as ',' or letters,
     * pass through unchanged. The value is stored as a String, not a number.
     */
    private void savePemasukan(EditText field, DatabaseReference ref, String childName) {
        String value = field.getText().toString();

        if (value.equals("")) {
            value = "0";
        }

        value = value.replace(".", "");

        ref.child(childName).setValue(value);
    }

    /**
     * Unlike the amount writer, this one applies no default and no stripping, so the text goes to
     * the child unchanged.
     */
    private void savePemasukanKet(EditText field, DatabaseReference ref, String childName) {
        String value = field.getText().toString();

        ref.child(childName).setValue(value);
    }

}
