/*
 * Covers the saved files screen reached from the contact list menu: six tabs listing the app
 * folder by file type, newest first; a tap opening a file through the app's FileProvider
 * authority; and the row menu's share, delete and import entries. folderWith writes the files with
 * ordered modification times, open reaches the screen as a user would, and tab picks a fragment's
 * list, from which names and rowOf read rows. The last tests check that destroying the screen
 * before its six background loads run does no harm, and that the ad view is in place and back
 * press leaves.
 */
package com.zenravio.exclmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.ads.MaxAdView;
import com.zenravio.exclmail.Activity.ExlContactList;
import com.zenravio.exclmail.Activity.SavedFiles;
import com.zenravio.exclmail.fragment.AllFileFragment;
import com.zenravio.exclmail.fragment.ExcelFragment;
import com.zenravio.exclmail.fragment.PdfFragment;
import com.zenravio.exclmail.fragment.TextFragment;
import com.zenravio.exclmail.fragment.VCFFragment;
import com.zenravio.exclmail.fragment.WordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The saved files screen, its tabs, taps and row menu, beside the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    /** Writes the named files into the app's folder, each one second newer than the one before. */
    static File folderWith(String... names) throws Exception {
        // This is the same folder ExportTest.exported searches, taken from StorageUtils and the
        // folder_name string.
        File folder = new StorageUtils(RuntimeEnvironment.getApplication()).getCreateStorageDirectoryPath(
                RuntimeEnvironment.getApplication().getString(R.string.folder_name));
        // Fixed base time: the first file gets base plus 1000 ms and each later one another 1000
        // ms, so newest-first order is the reverse of the argument order.
        long time = 1_700_000_000_000L;
        for (String name : names) {
            File file = new File(folder, name);
            // Names starting with empty get zero bytes; eachTab shows such a file left out of
            // every tab.
            Files.writeString(file.toPath(), name.startsWith("empty") ? "" : "content of " + name);
            file.setLastModified(time += 1000);
        }
        return folder;
    }

    /** Opens the saved files from the contact list's menu, as the app goes. */
    static SavedFiles open() throws Exception {
        ExlContactList list = TestSupport.openList();
        shadowOf(list).clickMenuItem(R.id.saved_files);
        return (SavedFiles) TestSupport.startNext(list);
    }

    static RecyclerView tab(SavedFiles saved, Class<? extends Fragment> type) {
        for (Fragment fragment : saved.getSupportFragmentManager().getFragments()) {
            // Returns the recycler of the first attached fragment of that class, and fails the
            // test if there is none.
            if (type.isInstance(fragment)) return fragment.getView().findViewById(R.id.recycler_fragment);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    static List<String> names(RecyclerView tab) {
        List<String> names = new ArrayList<>();
        // Each row text is cut at its first " | ", keeping the file name before the date.
        for (String row : TestSupport.rows(tab)) names.add(row.substring(0, row.indexOf(" | ")));
        return names;
    }

    static View rowOf(RecyclerView tab, String name) {
        TestSupport.rows(tab);
        return tab.findContainingItemView(TestSupport.find(tab, name));
    }

    @Test
    public void eachTabListsItsTypeNewestFirst() throws Exception {
        // Eight files are written, but g.png has no tab type and empty.pdf is empty, so All lists
        // six.
        folderWith("a.pdf", "b.xls", "c.txt", "d.vcf", "e.doc", "f.pdf", "empty.pdf", "g.png");
        SavedFiles saved = open();
        ViewPager pager = saved.findViewById(R.id.viewPager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        assertEquals(List.of("All", "PDF", "Excel", "Text", "VCF", "Word"), titles);

        // f.pdf was written last, so it comes first.
        assertEquals(List.of("f.pdf", "e.doc", "d.vcf", "c.txt", "b.xls", "a.pdf"), names(tab(saved, AllFileFragment.class)));
        assertEquals(List.of("f.pdf", "a.pdf"), names(tab(saved, PdfFragment.class)));
        assertEquals(List.of("b.xls"), names(tab(saved, ExcelFragment.class)));
        assertEquals(List.of("c.txt"), names(tab(saved, TextFragment.class)));
        assertEquals(List.of("d.vcf"), names(tab(saved, VCFFragment.class)));
        assertEquals(List.of("e.doc"), names(tab(saved, WordFragment.class)));
    }

    @Test
    public void aTapOpensTheFileWithItsTypeOrSaysNoAppCan() throws Exception {
        folderWith("b.xls", "a.pdf");
        SavedFiles saved = open();
        rowOf(tab(saved, AllFileFragment.class), "b.xls").performClick();
        Intent view = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The .xls file opens as application/vnd.ms-excel through a content Uri, with read
        // permission granted.
        assertEquals("application/vnd.ms-excel", view.getType());
        assertEquals("com.zenravio.exclmail.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // From here Robolectric resolves intents against installed activities, and none handles a
        // PDF view, so the toast appears instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rowOf(tab(saved, PdfFragment.class), "a.pdf").performClick();
        assertEquals("No Application available to open this file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRowMenuSharesDeletesAndOffersImportOnlyForXlsAndVcf() throws Exception {
        File folder = folderWith("a.pdf", "b.pdf", "c.xls");
        SavedFiles saved = open();
        RecyclerView all = tab(saved, AllFileFragment.class);

        rowOf(all, "c.xls").findViewById(R.id.menu_item).performClick();
        // Import is offered for .xls but hidden for .pdf.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.import_file).isVisible());
        rowOf(all, "b.pdf").findViewById(R.id.menu_item).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().findItem(R.id.import_file).isVisible());

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.share));
        // Share goes through a chooser, whose wrapped intent sits in EXTRA_INTENT.
        Intent share = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenravio.exclmail.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/b.pdf"));

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete asks first; only the positive button removes the file.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(new File(folder, "b.pdf").exists());
        // Both the All tab and the PDF tab drop the deleted file.
        assertEquals(List.of("c.xls", "a.pdf"), names(all));
        assertEquals(List.of("a.pdf"), names(tab(saved, PdfFragment.class)));
    }

    @Test
    public void leavingBeforeTheTabsLoadDoesNotCrash() throws Exception {
        TestSupport.contacts(null);
        folderWith("a.pdf", "b.xls");
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are queued in a list instead of being run, so the loads can be run after
        // destroy.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(SavedFiles.class).setup().pause().stop().destroy();
        // There is one load per tab, six in all.
        assertEquals(6, loads.size());
        for (Runnable load : loads) load.run();
        TestSupport.idle();
    }

    @Test
    public void adsLoadNothingAndBackStillLeaves() throws Exception {
        SavedFiles saved = open();
        // The ad container's first child is a MaxAdView.
        assertTrue(((android.view.ViewGroup) saved.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof MaxAdView);
        saved.onBackPressed();
        assertTrue(saved.isFinishing());
        // Back finishes the screen without starting another.
        assertEquals(null, shadowOf(saved).getNextStartedActivity());
    }
}
