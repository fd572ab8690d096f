/*
 * Tests the income books of the two blocks, "tm" and "ttm", kept under <block>/pemasukan/<name>.
 * Each name holds twelve month amounts and twelve "_ket" notes. Before each test the default
 * locale is switched to Indonesian, and it is restored afterwards, so amounts appear with dot
 * grouping while they are stored as bare digits. Home menu items 3 and 4 open the tm and ttm
 * books, and choosing a name in the spinner fills the month panel. The tests also check which
 * signed-in treasurer sees the add and edit buttons for each block, and how the add and edit
 * screens write and load rows.
 */
package com.dn.upnorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The income books, in the Indonesian locale of the club's phones ("1.500.000"). */
public class PemasukanTest extends Screens {

    private Locale locale;

    @Before
    public void indonesian() {
        locale = Locale.getDefault();
        Locale.setDefault(new Locale("in", "ID"));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void tmBookFillsTheChosenNameAndOffersAddAndEditToItsTreasurer() {
        // seedMonths writes 24 children: the given January amount and note, plus "0" and "" for
        // each other month.
        seedMonths("tm/pemasukan/Andi", "1500000", "Lunas");
        signIn("t1", "treasurer1@club.example");
        // The user signed in here is the tm treasurer, and menu item 3 opens the tm book.
        HomeActivity home = book(3);

        assertEquals(View.VISIBLE, home.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.text01).getVisibility());
        // The spinner holds one entry ahead of the names (the ttm test counts two items for one
        // name), so position 1 is the first name.
        choose(home, 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.container01).getVisibility());
        // The stored "1500000" is shown as "1.500.000" under the Indonesian locale, while the
        // untouched "0" for December stays as it is.
        assertEquals("1.500.000", text(home.findViewById(R.id.container01), R.id.january));
        assertEquals("Lunas", text(home.findViewById(R.id.container01), R.id.january_ket));
        assertEquals("0", text(home.findViewById(R.id.container01), R.id.desember));

        home.findViewById(R.id.fab2).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditPemasukanActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets both the block and the chosen name as extras.
        assertEquals("tm", edit.getStringExtra("block"));
        assertEquals("Andi", edit.getStringExtra("nama_bp"));
    }

    @Test
    public void ttmBookFillsTheChosenNameFromItsOwnBlock() {
        seedMonths("tm/pemasukan/Andi", "1500000", "Lunas");
        // Both blocks are seeded so the test can show that the ttm book lists only its own names.
        seedMonths("ttm/pemasukan/Budi", "250000", "Kurang");
        signIn("t2", "treasurer@finance.example");
        HomeActivity home = book(4);

        assertEquals("Budi", ((Spinner) home.findViewById(R.id.name_selector)).getItemAtPosition(1));
        // One leading entry plus the single ttm name gives two items; the tm name does not appear.
        assertEquals(2, ((Spinner) home.findViewById(R.id.name_selector)).getCount());
        choose(home, 1);
        assertEquals("250.000", text(home.findViewById(R.id.container01), R.id.january));
        assertEquals("Kurang", text(home.findViewById(R.id.container01), R.id.january_ket));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab2).getVisibility());

        home.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(AddPemasukanActivity.class.getName(), add.getComponent().getClassName());
        // The add screen gets only the block, with no name.
        assertEquals("ttm", add.getStringExtra("block"));
    }

    @Test
    public void addAndEditButtonsShowOnlyForTheBlocksOwnTreasurer() {
        seedMonths("tm/pemasukan/Andi", "1500000", "");
        seedMonths("ttm/pemasukan/Budi", "250000", "");
        signIn("t1", "treasurer1@club.example");
        // The tm treasurer opens the ttm book: the add button is INVISIBLE, and after a name is
        // chosen the edit button is GONE.
        HomeActivity home = book(4);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fab).getVisibility());
        choose(home, 1);
        assertEquals(View.GONE, home.findViewById(R.id.fab2).getVisibility());

        signIn("t2", "treasurer@finance.example");
        // The reverse case: the ttm treasurer opens the tm book.
        home = book(3);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fab).getVisibility());
        choose(home, 1);
        // Here the test only requires the edit button to be not VISIBLE, so either INVISIBLE or
        // GONE passes.
        assertTrue(home.findViewById(R.id.fab2).getVisibility() != View.VISIBLE);
    }

    @Test
    public void addIncomeWritesAllTwentyFourChildrenWithBlankAmountsAsZero() {
        AddPemasukanActivity add = start(AddPemasukanActivity.class, new Intent().putExtra("block", "tm"));
        View form = add.findViewById(android.R.id.content);
        type(form, R.id.name, "Andi");
        // The amount is typed with dots and stored as "1500000", so the separators are removed
        // before saving.
        type(form, R.id.january, "1.500.000");
        type(form, R.id.january_ket, "Lunas");
        click(add, "Simpan");

        DataSnapshot saved = read("tm/pemasukan/Andi");
        // There are 24 children even though only January was filled: blank amounts are written as
        // "0" and blank notes as "".
        assertEquals(24, saved.getChildrenCount());
        assertEquals("1500000", read("tm/pemasukan/Andi/jan").getValue(String.class));
        assertEquals("Lunas", read("tm/pemasukan/Andi/jan_ket").getValue(String.class));
        assertEquals("0", read("tm/pemasukan/Andi/dec").getValue(String.class));
        assertEquals("", read("tm/pemasukan/Andi/dec_ket").getValue(String.class));
        assertTrue(add.isFinishing());
    }

    @Test
    public void booksShowMissingMonthsTextAndLargeAmounts() {
        for (String block : new String[] {"tm", "ttm"}) {
            seed(block + "/pemasukan/Andi/jan", "3000000000");
            // Comma-grouped text is not a plain number in this locale, and the book must show it
            // unchanged; March is missing and shows as empty.
            seed(block + "/pemasukan/Andi/feb", "1,500,000");
        }
        signIn("t1", "treasurer1@club.example");
        // The same checks run on both books with the same signed-in user.
        for (int menuItem : new int[] {3, 4}) {
            HomeActivity home = book(menuItem);
            choose(home, 1);
            View panel = home.findViewById(R.id.container01);
            assertEquals("3.000.000.000", text(panel, R.id.january));
            assertEquals("1,500,000", text(panel, R.id.february));
            assertEquals("", text(panel, R.id.march));
        }
    }

    @Test
    public void addIncomeAndExpenseRefuseAnEmptyNameOrOneThatIsNoKey() {
        AddPemasukanActivity income = start(AddPemasukanActivity.class, new Intent().putExtra("block", "tm"));
        click(income, "Simpan");
        assertEquals("Mohon masukkan nama dengan benar", ShadowToast.getTextOfLatestToast());
        // Names containing "." here, and "/" in the expense case below, are refused, since
        // Firebase database keys cannot contain these characters.
        type(income.findViewById(android.R.id.content), R.id.name, "M. Rizki");
        // Resetting the toasts makes the next assertion see a toast from this click and not the
        // earlier one.
        ShadowToast.reset();
        click(income, "Simpan");
        assertEquals("Mohon masukkan nama dengan benar", ShadowToast.getTextOfLatestToast());

        AddPengeluaranActivity expense = start(AddPengeluaranActivity.class, new Intent().putExtra("block", "tm"));
        ShadowToast.reset();
        click(expense, "Simpan");
        assertEquals("Mohon masukkan nama dengan benar", ShadowToast.getTextOfLatestToast());
        type(expense.findViewById(android.R.id.content), R.id.name, "Sewa/Tenda");
        ShadowToast.reset();
        click(expense, "Simpan");
        assertEquals("Mohon masukkan nama dengan benar", ShadowToast.getTextOfLatestToast());

        // Nothing was written under tm, and both screens stay open.
        assertEquals(0, read("tm").getChildrenCount());
        assertTrue(!income.isFinishing() && !expense.isFinishing());
    }

    @Test
    public void editIncomeLoadsTheRowAndSavesTheChanges() {
        seedMonths("ttm/pemasukan/Budi", "250000", "Kurang");
        EditPemasukanActivity edit = start(EditPemasukanActivity.class,
                new Intent().putExtra("block", "ttm").putExtra("nama_bp", "Budi"));
        View form = edit.findViewById(android.R.id.content);
        // The edit screen loads the stored row and formats January with Indonesian grouping.
        assertEquals("250.000", text(form, R.id.january));
        assertEquals("Kurang", text(form, R.id.january_ket));

        type(form, R.id.february, "300.000");
        type(form, R.id.january_ket, "Lunas");
        click(edit, "Simpan");

        // The unchanged January is saved back as digits, and the new February value is stored
        // without its dots.
        assertEquals("250000", read("ttm/pemasukan/Budi/jan").getValue(String.class));
        assertEquals("300000", read("ttm/pemasukan/Budi/feb").getValue(String.class));
        assertEquals("Lunas", read("ttm/pemasukan/Budi/jan_ket").getValue(String.class));
        // The edit screen writes only under its own block, so tm stays empty.
        assertNull(read("tm").getValue(String.class));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editIncomeOpensARowWithMissingMonths() {
        seed("tm/pemasukan/Andi/jan", "1500000");
        EditPemasukanActivity edit = start(EditPemasukanActivity.class,
                new Intent().putExtra("block", "tm").putExtra("nama_bp", "Andi"));
        assertEquals("1.500.000", text(edit.findViewById(android.R.id.content), R.id.january));
        // A month missing from the database is shown as empty text, not "0".
        assertEquals("", text(edit.findViewById(android.R.id.content), R.id.february));
    }

    /**
     * Opens the home screen, selects a menu item, then idles so the fragment's database reads
     * finish.
     */
    private static HomeActivity book(int menuItem) {
        HomeActivity home = start(HomeActivity.class);
        shadowOf(home).clickMenuItem(menuItem);
        idle();
        return home;
    }

    private static void choose(HomeActivity home, int position) {
        ((Spinner) home.findViewById(R.id.name_selector)).setSelection(position);
        // The idle lets the spinner's selection handling fill the month panel before the test
        // reads it.
        idle();
    }
}
