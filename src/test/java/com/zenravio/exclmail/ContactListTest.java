package com.zenravio.exclmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zenravio.exclmail.Activity.ExlContactList;
import com.zenravio.exclmail.Activity.ExlInformationContactActivity;
import com.zenravio.exclmail.Activity.ExlPrivacyPolicyActivity;
import com.zenravio.exclmail.Activity.ExportActivity;
import com.zenravio.exclmail.Activity.SavedFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The contact list, its search, selection and account filter, and the ways out of it. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    private static View row(ExlContactList list, String name) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        TestSupport.rows(recycler);
        return recycler.findContainingItemView(TestSupport.find(recycler, name));
    }

    @Test
    public void showsContactsSortedUnderTheirLetters() throws Exception {
        ExlContactList list = TestSupport.openList();
        assertEquals(List.of("#", "No Name | 555-0400", "A", "Alice Brown | +1 555 0100", "B", "bob Carter | 555-0200",
                        "C", "Carol Diaz | 555-0300", "D", "Dan Evans | 555-0500", "E", "Eve Fox | No number"),
                TestSupport.rows(list.findViewById(R.id.recyclerView)));
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
        assertEquals("All", ((TextView) list.findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void searchFiltersByNameAndShowsNotFound() throws Exception {
        ExlContactList list = TestSupport.openList();
        EditText search = list.findViewById(R.id.search);
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        search.setText("CAR");
        assertEquals(List.of("bob Carter | 555-0200", "Carol Diaz | 555-0300"), TestSupport.rows(recycler));
        assertEquals(View.GONE, list.findViewById(R.id.not_found).getVisibility());
        search.setText("zz");
        assertEquals(List.of(), TestSupport.rows(recycler));
        assertEquals(View.VISIBLE, list.findViewById(R.id.not_found).getVisibility());
        search.setText("");
        assertEquals(12, TestSupport.rows(recycler).size());
        assertEquals(View.GONE, list.findViewById(R.id.not_found).getVisibility());
    }

    @Test
    public void tapsAndSelectAllFillTheSelection() throws Exception {
        ExlContactList list = TestSupport.openList();
        row(list, "Alice Brown").performClick();
        assertEquals(1, App.selectedContacts.size());
        assertEquals("Alice Brown", App.selectedContacts.get(0).getDisplaydName());
        assertTrue(App.selectedContacts.get(0).isChecked());
        TestSupport.idleFor(1000);
        row(list, "Alice Brown").performClick();
        assertTrue(App.selectedContacts.isEmpty());

        shadowOf(list).clickMenuItem(R.id.select_all);
        assertEquals(6, App.selectedContacts.size());
        shadowOf(list).clickMenuItem(R.id.select_all);
        assertTrue(App.selectedContacts.isEmpty());
    }

    @Test
    public void anAccountPickReloadsTheList() throws Exception {
        ExlContactList list = TestSupport.openList();
        list.findViewById(R.id.account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView accounts = dialog.findViewById(R.id.recyclerView);
        assertEquals(List.of("All (16)", "Google (user@gmail.com) (9)", "Phone (3)", "Sim 1 (2)", "Sim 2 (2)"),
                TestSupport.rows(accounts));
        TextView all = (TextView) TestSupport.find(accounts, "All (16)");
        assertEquals(ContextCompat.getColor(list, R.color.colorAccent), all.getCurrentTextColor());

        accounts.findContainingItemView(TestSupport.find(accounts, "Phone (3)")).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertEquals("Phone", ((TextView) list.findViewById(R.id.account)).getText().toString());
        assertEquals(List.of("#", "No Name | 555-0400", "C", "Carol Diaz | 555-0300"),
                TestSupport.rows(list.findViewById(R.id.recyclerView)));
        TestSupport.idleFor(1000);
        list.findViewById(R.id.account).performClick();
        TestSupport.rows(accounts);
        TextView phone = (TextView) TestSupport.find(accounts, "Phone (3)");
        assertEquals(ContextCompat.getColor(list, R.color.colorAccent), phone.getCurrentTextColor());
    }

    @Test
    public void comingBackReloadsWithNewContactsAndClearedChecks() throws Exception {
        ExlContactList list = TestSupport.openList();
        row(list, "Alice Brown").performClick();
        App.selectedContacts.clear();
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(list.getContentResolver().insert(
                ContactsContract.RawContacts.CONTENT_URI, new ContentValues())));
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Zack");
        list.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);

        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(list);
        TestSupport.idle();
        List<String> rows = TestSupport.rows(list.findViewById(R.id.recyclerView));
        assertEquals(List.of("Z", "Zack | No number"), rows.subList(rows.size() - 2, rows.size()));
        ImageView check = row(list, "Alice Brown").findViewById(R.id.selected);
        assertEquals(R.drawable.round, shadowOf(check.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void itsControlsOpenTheirScreens() throws Exception {
        ExlContactList list = TestSupport.openList();
        row(list, "bob Carter").findViewById(R.id.info).performClick();
        assertEquals(ExlInformationContactActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bob Carter", ExlContactList.InformationContact.getDisplaydName());

        list.findViewById(R.id.export).performClick();
        assertEquals(ExportActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.saved_files);
        assertEquals(SavedFiles.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.privacy_policy);
        assertEquals(ExlPrivacyPolicyActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importPicksAFileAndHandsItToSavedFiles() throws Exception {
        ExlContactList list = TestSupport.openList();
        shadowOf(list).clickMenuItem(R.id.import_contacts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.find(dialog.getWindow().getDecorView(), "Import from VCF").performClick();
        assertFalse(dialog.isShowing());
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE));

        Uri picked = Uri.parse("content://picker/contacts.vcf");
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SavedFiles.class.getName(), next.getComponent().getClassName());
        assertEquals(picked, next.getData());
        assertEquals(1, next.getIntExtra("import", 0));
    }
}
