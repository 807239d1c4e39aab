/*
 * Drives the contact list and the export screen as a user would, then reads back what the export
 * wrote to the app's storage folder: the sheet with jxl, the PDF with iText, the text and Word
 * files as strings, and the vCards with ez-vcard. exportOf selects contacts and returns the export
 * screen, and the test clicks format and field switches on it. finish then taps Done and lets time
 * pass, and only after that does exported look a file up. ImportTest reuses these helpers in the
 * same order.
 */
package com.zenravio.exclmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.zenravio.exclmail.Activity.ExlContactList;
import com.zenravio.exclmail.Activity.ExportActivity;
import com.zenravio.exclmail.Activity.SavedFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ezvcard.Ezvcard;
import jxl.Sheet;
import jxl.Workbook;

/** The chosen formats and fields of the selected contacts are written to the app's folder. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /** Checks the named contacts on the list and opens the export screen from it. */
    static ExportActivity exportOf(String... names) throws Exception {
        ExlContactList list = TestSupport.openList();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        for (String name : names) {
            // rows is called before each find, the same order rowOf in SavedFilesTest keeps.
            TestSupport.rows(recycler);
            // The click goes to the whole row holding the name's view, not to the text view
            // itself.
            recycler.findContainingItemView(TestSupport.find(recycler, name)).performClick();
        }
        list.findViewById(R.id.export).performClick();
        return (ExportActivity) TestSupport.startNext(list);
    }

    /**
     * Returns the toolbar item titled Done, or null when the menu has none; the second test reads
     * null as Done being withheld. Pending work is idled first so the menu reflects the last
     * click.
     */
    static MenuItem done(ExportActivity export) {
        TestSupport.idle();
        Menu menu = ((Toolbar) export.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("Done".contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        return null;
    }

    /** Taps Done, lets the export and its hand-off run, and returns the folder's files by extension. */
    static File exported(ExportActivity export, String extension) {
        // Only looks up; finish must already have run. Returns the first name ending in the
        // extension in listFiles order, or null, so each test expects one file per extension;
        // ".doc" does not match a name ending in ".docx".
        File[] files = new StorageUtils(export).getCreateStorageDirectoryPath(export.getString(R.string.folder_name)).listFiles();
        for (File file : files) {
            if (file.getName().endsWith(extension)) return file;
        }
        return null;
    }

    static void finish(ExportActivity export) {
        // The Done item goes straight to onOptionsItemSelected, and 600 ms are then idled so work
        // scheduled after it, such as starting SavedFiles, can run.
        export.onOptionsItemSelected(done(export));
        TestSupport.idleFor(600);
    }

    @Test
    public void writesEveryChosenFormatThenOpensSavedFiles() throws Exception {
        ExportActivity export = exportOf("No Name", "Alice Brown", "bob Carter");
        // Each format switch is clicked once, turning all five on.
        for (int id : new int[]{R.id.createExel, R.id.createPdf, R.id.createtext, R.id.createword, R.id.createvcf}) {
            export.findViewById(id).performClick();
        }
        finish(export);

        // jxl cells are addressed (column, row) and row 0 is the header, so the three contacts
        // take rows 1 to 3. Alice Brown is second, so she has index 2.
        Sheet sheet = Workbook.getWorkbook(exported(export, ".xls")).getSheet(0);
        List<String> header = new ArrayList<>();
        for (int c = 0; c < sheet.getColumns(); c++) header.add(sheet.getCell(c, 0).getContents());
        assertEquals(List.of("index", "Name", "Number", "Email", "Birthday", "Address"), header);
        assertEquals("No Name", sheet.getCell(1, 1).getContents());
        assertEquals("2", sheet.getCell(0, 2).getContents());
        // Several phones or emails share one cell, joined by a comma with no space.
        assertEquals("+1 555 0100,+1 555 0101", sheet.getCell(2, 2).getContents());
        assertEquals("alice@example.com,alice.brown@example.org", sheet.getCell(3, 2).getContents());
        assertEquals("1990-03-05", sheet.getCell(4, 2).getContents());
        assertEquals("12 Oak Street, Springfield, IL, 62701, USA", sheet.getCell(5, 2).getContents());
        assertEquals("bob Carter", sheet.getCell(1, 3).getContents());

        String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(exported(export, ".pdf").getPath()), 1);
        assertTrue(pdf, pdf.contains("Alice Brown") && pdf.contains("bob Carter") && pdf.contains("Birthday"));

        String text = Files.readString(exported(export, ".txt").toPath());
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one counts
        // the labels: three entries give four pieces.
        assertEquals(3, text.split("Name:", -1).length - 1);
        assertTrue(text.contains("Name:Alice Brown\nPhone Number:+1 555 0100,+1 555 0101\n"
                + "Email:alice@example.com,alice.brown@example.org\nBirthday:1990-03-05\n"));
        // The .doc file holds exactly the same text as the .txt.
        assertEquals(text, Files.readString(exported(export, ".doc").toPath()));

        assertEquals(3, Ezvcard.parse(exported(export, ".vcf")).all().size());

        // After the export the shared selection is emptied and SavedFiles is started with finish
        // set to true.
        assertTrue(App.selectedContacts.isEmpty());
        Intent next = shadowOf(export).getNextStartedActivity();
        assertEquals(SavedFiles.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("finish", false));
    }

    @Test
    public void doneNeedsAFormatAndFieldsTurnedOffDropTheirColumn() throws Exception {
        ExportActivity export = exportOf("Alice Brown");
        // With no format chosen, Done is missing.
        assertNull(done(export));
        export.findViewById(R.id.createExel).performClick();
        // A second click turns Excel off again, and Done goes away with it.
        export.findViewById(R.id.createExel).performClick();
        assertNull(done(export));
        export.findViewById(R.id.createExel).performClick();
        // Email is turned off, so its column is dropped: six columns become five, moving Birthday
        // to column 3 and Address to column 4.
        export.findViewById(R.id.email_infm).performClick();
        finish(export);

        Sheet sheet = Workbook.getWorkbook(exported(export, ".xls")).getSheet(0);
        assertEquals(5, sheet.getColumns());
        assertEquals("Birthday", sheet.getCell(3, 0).getContents());
        assertEquals("1990-03-05", sheet.getCell(3, 1).getContents());
        assertEquals("Address", sheet.getCell(4, 0).getContents());
    }
}
