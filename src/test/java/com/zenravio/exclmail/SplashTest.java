/*
 * Runs the splash activity under Robolectric against the seeded contacts provider, then checks the
 * accounts it leaves in App.accountModels and which activity it starts. Each test first calls
 * TestSupport.contacts, which clears App's static lists, grants the contact permissions and
 * registers the provider, and only then builds the splash. Time is moved forward on the main
 * looper in steps, so a test can tell what the splash has done before and after its delay. The
 * first test checks nothing starts within 2000 ms and the contact list has started by 3000 ms. The
 * second test denies READ_CONTACTS first. The third seeds a card that has no account.
 */
package com.zenravio.exclmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zenravio.exclmail.Activity.ExlContactList;
import com.zenravio.exclmail.Activity.PermissionAcitivity;
import com.zenravio.exclmail.Activity.SplashScreen;
import com.zenravio.exclmail.model.AccountModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The splash builds the account list, then opens the contact list. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Renders each account as display name and count, in App.accountModels order, so the list
     * assertions check both the entries and their order, e.g. "Phone 3".
     */
    static List<String> accounts() {
        List<String> accounts = new ArrayList<>();
        for (AccountModel model : App.accountModels) accounts.add(model.getDisplayName() + " " + model.getCount());
        return accounts;
    }

    @Test
    public void listsAllThenEachAccountAndOpensTheList() {
        TestSupport.contacts(TestSupport.SAMPLE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TestSupport.idleFor(2000);
        // Nothing has started after 2000 ms, but with the further 1000 ms below the contact list
        // has started, so the splash waits more than 2000 and at most 3000 ms.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        TestSupport.idleFor(1000);

        // The All count here is the sum of the four accounts, 9 + 3 + 2 + 2 = 16.
        assertEquals(List.of("All 16", "Google (user@gmail.com) 9", "Phone 3", "Sim 1 2", "Sim 2 2"), accounts());
        assertEquals(ExlContactList.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void goesBackToTheGateWhenAPermissionIsMissing() {
        TestSupport.contacts(TestSupport.SAMPLE);
        // Denying READ_CONTACTS after contacts() granted it makes the splash start
        // PermissionAcitivity during setup, before any time passes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(PermissionAcitivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        TestSupport.idleFor(3000);
        // getNextStartedActivity removes the intent it returns, so null here means the splash
        // started nothing more after it left.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aContactWithoutAnAccountLeavesTheLaterAccountsListed() throws Exception {
        File seed = File.createTempFile("seed", ".vcf");
        seed.deleteOnExit();
        // The first card has no X-ACCOUNT-NAME or X-ACCOUNT-TYPE, so the provider stores null
        // account columns for it.
        Files.writeString(seed.toPath(), String.join("\r\n", "BEGIN:VCARD", "VERSION:3.0", "FN:Local Only", "END:VCARD",
                "BEGIN:VCARD", "VERSION:3.0", "FN:Dan Evans", "X-ACCOUNT-NAME:sim1", "X-ACCOUNT-TYPE:com.android.sim", "END:VCARD", ""));
        TestSupport.contacts(seed.getPath());
        Robolectric.buildActivity(SplashScreen.class).setup();
        TestSupport.idleFor(3000);
        // The account-less contact still counts in All (2) but gets no entry of its own, and Sim
        // 1, which comes after it, is still listed with its one contact.
        assertEquals(List.of("All 2", "Sim 1 1"), accounts());
    }
}
