/*
 * Checks that contacts read from spreadsheets and vCards reach the contacts provider, by querying
 * its Data rows by display name. Files are either exported first through ExportTest's helpers or
 * written here with Apache POI or as vCard text. They are then imported from the saved files row
 * menu or from the contact list's picker. Each import is followed by a 600 ms idle before the
 * toast and the rows are checked.
 */
package com.zenravio.exclmail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.widget.PopupMenu;

import com.zenravio.exclmail.Activity.ExlContactList;
import com.zenravio.exclmail.Activity.ExportActivity;
import com.zenravio.exclmail.Activity.SavedFiles;
import com.zenravio.exclmail.fragment.AllFileFragment;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Contacts come back from spreadsheets and vCards into the provider. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /** The mimetypes of the Data rows of every contact with that display name, in row order. */
    static List<String> rowsOf(String name) {
        List<String> rows = new ArrayList<>();
        // Ordering by _id gives rows in insertion order. Each mimetype is cut after its last '/',
        // so vnd.android.cursor.item/phone_v2 becomes phone_v2.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.MIMETYPE}, "display_name = ?", new String[]{name}, "_id")) {
            while (c.moveToNext()) rows.add(c.getString(0).substring(c.getString(0).lastIndexOf('/') + 1));
        }
        return rows;
    }

    /** The data1 values of the rows of that mimetype of every contact with that display name. */
    static List<String> valuesOf(String name, String mimetype) {
        List<String> values = new ArrayList<>();
        // Full mimetypes are matched here, unlike rowsOf, which shortens them.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.DATA1}, "mimetype = ? AND display_name = ?", new String[]{mimetype, name}, "_id")) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    static void importFromMenu(SavedFiles saved, String file) {
        // The row's menu button opens a popup; its listener is then called with the import item
        // directly, as a menu tap would call it.
        SavedFilesTest.rowOf(SavedFilesTest.tab(saved, AllFileFragment.class), file).findViewById(R.id.menu_item).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.import_file));
        TestSupport.idleFor(600);
    }

    static File sheet(Workbook book, File file, String... cells) throws Exception {
        Sheet sheet = book.createSheet("contacts");
        // Cells are laid out three to a row, so their count must be a multiple of three: six cells
        // give rows 0 and 1.
        for (int r = 0; r * 3 < cells.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < 3; c++) {
                String cell = cells[r * 3 + c];
                // Digits go in as numbers, as a spreadsheet program keeps them.
                if (cell.matches("\\d+")) row.createCell(c).setCellValue(Double.parseDouble(cell));
                else row.createCell(c).setCellValue(cell);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Works for HSSF (.xls) and XSSF (.xlsx) alike, since both are written through the
            // Workbook interface.
            book.write(out);
        }
        return file;
    }

    @Test
    public void theExportedSpreadsheetAndVCardImportBack() throws Exception {
        ExportActivity export = ExportTest.exportOf("No Name", "Alice Brown");
        export.findViewById(R.id.createExel).performClick();
        export.findViewById(R.id.createvcf).performClick();
        ExportTest.finish(export);
        SavedFiles saved = (SavedFiles) TestSupport.startNext(export);
        // The first account model's count starts at 16 and rises by 8 with each import of the two
        // exported contacts: 24 after the sheet, 32 after the vCard.
        assertEquals(16, App.accountModels.get(0).getCount());

        importFromMenu(saved, ExportTest.exported(export, ".xls").getName());
        assertEquals("Contacts imported Successfully!", ShadowToast.getTextOfLatestToast());
        // The first seven rows are the original Alice Brown. The spreadsheet copy follows with its
        // name, then emails before phones, then the birthday, and it has no postal-address row.
        assertEquals(List.of("name", "phone_v2", "phone_v2", "email_v2", "email_v2", "postal-address_v2", "contact_event",
                "name", "email_v2", "email_v2", "phone_v2", "phone_v2", "contact_event"), rowsOf("Alice Brown"));
        // No Name keeps just its own two rows; the import adds nothing under that display name.
        assertEquals(List.of("name", "phone_v2"), rowsOf("No Name"));
        assertEquals(24, App.accountModels.get(0).getCount());

        importFromMenu(saved, ExportTest.exported(export, ".vcf").getName());
        // The vCard import adds a third name row and a second postal address, so its copy carries
        // the address the sheet copy lacks.
        assertEquals(3, Collections.frequency(rowsOf("Alice Brown"), "name"));
        assertEquals(2, Collections.frequency(rowsOf("Alice Brown"), "postal-address_v2"));
        assertEquals(32, App.accountModels.get(0).getCount());
    }

    @Test
    public void aSpreadsheetWhoseFirstHeaderIsNotIndexIsRefused() throws Exception {
        File folder = SavedFilesTest.folderWith();
        // The first header is id instead of index; 1 and 555 go in as numeric cells.
        sheet(new HSSFWorkbook(), new File(folder, "bad.xls"), "id", "Name", "Number", "1", "Zed", "555");
        SavedFiles saved = SavedFilesTest.open();
        importFromMenu(saved, "bad.xls");
        assertEquals("Can't parse this file!", ShadowToast.getTextOfLatestToast());
        // Nothing was inserted for the data row.
        assertEquals(List.of(), rowsOf("Zed"));
    }

    @Test
    public void anXlsxPickedOnTheListIsReadAsXlsx() throws Exception {
        ExlContactList list = TestSupport.openList();
        // The number is stored as a numeric cell, yet the phone row below must still read
        // 5550700123, with no decimal or exponent.
        File xlsx = sheet(new XSSFWorkbook(), new File(list.getCacheDir(), "picked.xlsx"),
                "index", "Name", "Number", "1", "Yan Xu", "5550700123");
        shadowOf(list).clickMenuItem(R.id.import_contacts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.find(dialog.getWindow().getDecorView(), "Import from Excel").performClick();
        // The picker launched by the dialog is captured and answered with the file's Uri, as if
        // the user had chosen it.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xlsx)));
        // The result leads the list to start another activity, which is launched here before the
        // import is idled.
        TestSupport.startNext(list);
        TestSupport.idleFor(600);
        assertEquals("Contacts imported Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("name", "phone_v2"), rowsOf("Yan Xu"));
        assertEquals(List.of("5550700123"), valuesOf("Yan Xu", CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
    }

    @Test
    public void aVCardImportsEveryKindOfField() throws Exception {
        File folder = SavedFilesTest.folderWith();
        // Two version 4.0 cards are joined by CRLF; the trailing empty string ends the last line
        // with one too.
        Files.writeString(new File(folder, "rich.vcf").toPath(), String.join("\r\n", "BEGIN:VCARD", "VERSION:4.0",
                "FN:Zoe Quinn", "N:Quinn;Zoe;Ann;Dr.;Jr.", "TEL;TYPE=work:555-0900", "EMAIL;TYPE=home:zoe@example.com",
                "X-SKYPE-USERNAME:zoeq", "X-JABBER:zoe@jabber.example", "ADR;TYPE=work:;;1 Main St;Town;;12345;Land",
                "ORG:Acme", "TITLE:Boss", "NICKNAME:Zee", "NOTE:met at a fair", "URL:https://example.com/zoe",
                "BDAY:19850412", "ANNIVERSARY:20100601",
                "PHOTO:data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==",
                "END:VCARD", "BEGIN:VCARD", "VERSION:4.0", "FN:Ann Noyear", "BDAY:--0305", "END:VCARD", ""));
        SavedFiles saved = SavedFilesTest.open();
        importFromMenu(saved, "rich.vcf");
        assertEquals("Contacts imported Successfully!", ShadowToast.getTextOfLatestToast());
        // The two X- handles each become an im row, BDAY and ANNIVERSARY become two contact_event
        // rows, and the photo comes last.
        assertEquals(List.of("name", "phone_v2", "email_v2", "im", "im", "postal-address_v2", "organization", "nickname",
                "note", "website", "contact_event", "contact_event", "photo"), rowsOf("Zoe Quinn"));
        try (Cursor c = saved.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.DATA1, Data.DATA2},
                "mimetype = ? AND display_name = ?", new String[]{CommonDataKinds.Event.CONTENT_ITEM_TYPE, "Zoe Quinn"}, "_id")) {
            c.moveToFirst();
            // The basic date 19850412 is stored as 1985-04-12, with the birthday type in DATA2;
            // the anniversary follows it by _id.
            assertEquals("1985-04-12 " + CommonDataKinds.Event.TYPE_BIRTHDAY, c.getString(0) + " " + c.getInt(1));
            c.moveToNext();
            assertEquals("2010-06-01 " + CommonDataKinds.Event.TYPE_ANNIVERSARY, c.getString(0) + " " + c.getInt(1));
        }
        // A yearless --0305 is kept without a year, as --03-05.
        assertEquals(List.of("--03-05"), valuesOf("Ann Noyear", CommonDataKinds.Event.CONTENT_ITEM_TYPE));
    }
}
