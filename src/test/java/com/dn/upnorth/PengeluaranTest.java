/*
 * Tests the expense screens. The add and edit forms write rows under <block>/pengeluaran/<name>,
 * and the tm expense notes sit on home menu item 5. Each note is stored as
 * <block>/pengeluaran/<index>/<millis>, with the note text as its value. This class leaves the
 * default locale alone, and the edit screens show comma grouping, as these tests expect. The notes
 * tests add, date, remove and save rows, and check that "Cek" saves and then opens a preview that
 * keeps the notes in index order.
 */
package com.dn.upnorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.dn.upnorth.fragments.PengeluaranTMPreviewActivity;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class PengeluaranTest extends Screens {

    @Test
    public void addExpenseWritesTheRowUnderTheBlocksExpenses() {
        AddPengeluaranActivity add = start(AddPengeluaranActivity.class, new Intent().putExtra("block", "ttm"));
        View form = add.findViewById(android.R.id.content);
        type(form, R.id.name, "Sewa");
        // The dots are stripped here too, so "2.000" is saved as "2000".
        type(form, R.id.march, "2.000");
        click(add, "Simpan");

        // The full 24 children are written, with each unfilled month stored as "0".
        assertEquals(24, read("ttm/pengeluaran/Sewa").getChildrenCount());
        assertEquals("2000", read("ttm/pengeluaran/Sewa/mar").getValue(String.class));
        assertEquals("0", read("ttm/pengeluaran/Sewa/jan").getValue(String.class));
        assertTrue(add.isFinishing());
    }

    @Test
    public void editExpenseLoadsTheRowAndSavesTheChanges() {
        seedMonths("ttm/pengeluaran/Sewa", "2000", "Tenda");
        EditPengeluaranActivity edit = start(EditPengeluaranActivity.class,
                new Intent().putExtra("block", "ttm").putExtra("nama_bp", "Sewa"));
        View form = edit.findViewById(android.R.id.content);
        // The stored amount is loaded and shown with comma grouping.
        assertEquals("2,000", text(form, R.id.january));
        assertEquals("Tenda", text(form, R.id.january_ket));

        type(form, R.id.january, "3500");
        type(form, R.id.may_ket, "Kursi");
        click(edit, "Simpan");

        assertEquals("3500", read("ttm/pengeluaran/Sewa/jan").getValue(String.class));
        assertEquals("Kursi", read("ttm/pengeluaran/Sewa/may_ket").getValue(String.class));
        // Months the test did not touch are saved back with their stored "0".
        assertEquals("0", read("ttm/pengeluaran/Sewa/dec").getValue(String.class));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editExpenseOpensARowWithMissingMonthsAndSavesGroupedAmountsAsDigits() {
        seed("ttm/pengeluaran/Sewa/jan", "1500000");
        EditPengeluaranActivity edit = start(EditPengeluaranActivity.class,
                new Intent().putExtra("block", "ttm").putExtra("nama_bp", "Sewa"));
        View form = edit.findViewById(android.R.id.content);
        assertEquals("1,500,000", text(form, R.id.january));
        assertEquals("", text(form, R.id.february));
        click(edit, "Simpan");

        assertEquals("1500000", read("ttm/pengeluaran/Sewa/jan").getValue(String.class));
        // A month that was missing is saved as "0", and the grouped January goes back as bare
        // digits.
        assertEquals("0", read("ttm/pengeluaran/Sewa/feb").getValue(String.class));
    }

    @Test
    public void expenseNotesLoadAddDateRemoveAndSave() {
        // A single stored note at index 1, under the key 1000.
        seed("tm/pengeluaran/1/1000", "Beli air");
        HomeActivity home = notes();
        LinearLayout rows = (LinearLayout) home.findViewById(R.id.ctr);
        assertEquals(1, rows.getChildCount());
        assertEquals("Beli air", text(rows.getChildAt(0), R.id.ket));

        // "Tambah" adds an empty row after the loaded one.
        click(home, "Tambah");
        View added = rows.getChildAt(1);
        type(added, R.id.ket, "Sewa tenda");
        added.findViewById(R.id.choose_date).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker in the date dialog is found by its type and set to 15 March 2026, and then
        // the positive button confirms it.
        find(dialog.getWindow().getDecorView(), DatePicker.class, null).updateDate(2026, Calendar.MARCH, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Removing the loaded first row leaves only the new row.
        rows.getChildAt(0).findViewById(R.id.close_icon).performClick();
        assertEquals(1, rows.getChildCount());
        click(home, "Simpan");

        DataSnapshot saved = read("tm/pengeluaran");
        assertEquals(1, saved.getChildrenCount());
        // Saving replaces the stored notes, so the one note left at index 1 is the new one. Its
        // key, read back as milliseconds in the default time zone, gives the picked date.
        DataSnapshot note = read("tm/pengeluaran/1").getChildren().iterator().next();
        assertEquals("Sewa tenda", note.getValue(String.class));
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(Long.parseLong(note.getKey()));
        assertEquals(15, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
        assertEquals(2026, date.get(Calendar.YEAR));
    }

    @Test
    public void checkSavesAndThePreviewListsTheNotesInOrderPastNine() {
        Calendar day = Calendar.getInstance();
        // Each key is 5 January 2026 plus i milliseconds, so all eleven notes fall on the same
        // day.
        day.set(2026, Calendar.JANUARY, 5);
        for (int i = 1; i <= 11; i++) {
            // The indices run past 9, so the preview's order shows whether 10 and 11 come after 9
            // rather than after 1, as text ordering would put them.
            seed("tm/pengeluaran/" + i + "/" + (day.getTimeInMillis() + i), "Catatan " + i);
        }
        HomeActivity home = notes();
        // "Cek" saves the notes and starts the preview activity.
        click(home, "Cek");
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PengeluaranTMPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(11, read("tm/pengeluaran").getChildrenCount());

        // The preview is started with the very intent the home screen built.
        PengeluaranTMPreviewActivity list = start(PengeluaranTMPreviewActivity.class, preview);
        View screen = list.getWindow().getDecorView();
        assertEquals(11, rows(screen, R.id.list));
        for (int i = 0; i < 11; i++) {
            assertEquals("Catatan " + (i + 1), text(row(screen, R.id.list, i), R.id.ket));
        }
        // The date is shown as day/month/year with no zero padding.
        assertEquals("5/1/2026", text(row(screen, R.id.list, 0), R.id.date));
    }

    /**
     * Opens menu item 5 and runs the pending fragment transaction at once, so the loading dialog
     * can be seen before the looper is idled.
     */
    private static HomeActivity notes() {
        HomeActivity home = start(HomeActivity.class);
        shadowOf(home).clickMenuItem(5);
        home.getSupportFragmentManager().executePendingTransactions();
        // Save and check replace the stored notes, so the loading dialog covers them until they arrive.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return home;
    }
}
