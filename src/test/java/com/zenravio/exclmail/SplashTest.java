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

import java.util.ArrayList;
import java.util.List;

/** J2: the splash builds the account list, then opens the contact list. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void listsAllThenEachAccountAndOpensTheList() {
        TestSupport.contacts(TestSupport.SAMPLE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TestSupport.idleFor(2000);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        TestSupport.idleFor(1000);

        List<String> accounts = new ArrayList<>();
        for (AccountModel model : App.accountModels) accounts.add(model.getDisplayName() + " " + model.getCount());
        assertEquals(List.of("All 16", "Google (user@gmail.com) 9", "Phone 3", "Sim 1 2", "Sim 2 2"), accounts);
        assertEquals(ExlContactList.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void goesBackToTheGateWhenAPermissionIsMissing() {
        TestSupport.contacts(TestSupport.SAMPLE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(PermissionAcitivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
