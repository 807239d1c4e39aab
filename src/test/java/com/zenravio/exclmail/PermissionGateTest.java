/*
 * Starts whichever activity the manifest marks as launcher, checks that it is PermissionAcitivity,
 * and follows its request flow. The Allow button asks with a request code tied to the SDK level, a
 * grant leads to SplashScreen, and a denial leads to the settings dialog holder. One test forces
 * SDK_INT to 29 by reflection and restores it in finally, so later tests see the real level.
 */
package com.zenravio.exclmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.zenravio.exclmail.Activity.PermissionAcitivity;
import com.zenravio.exclmail.Activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** The manifest's launcher gates the app on the contact permissions. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {
    /**
     * The order matches the grant results passed with it.
     */
    private static final String[] CONTACTS = {Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};

    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is read from the package, so the test follows whatever activity the
        // manifest declares.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        assertTrue(activity instanceof PermissionAcitivity);
        return activity;
    }

    @Test
    public void grantingTheRequestOpensTheSplash() throws Exception {
        Activity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv30).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv29).getVisibility());
        // Nothing is started until the user acts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestSupport.clickButton(activity, "Allow");
        // At the default SDK level the request uses code 30.
        assertEquals(30, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The grant is recorded in the application before the result is delivered, so any check
        // made while handling the result agrees with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(30, CONTACTS, new int[]{0, 0});
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upToApi29AGrantOpensTheSplashOnce() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is final, so it is set through reflection; the finally block puts the real value
        // back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            Activity activity = launch();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv29).getVisibility());
            TestSupport.clickButton(activity, "Allow");
            assertEquals(29, shadowOf(activity).getLastRequestedPermission().requestCode);
            // Earlier starts are cleared so the asserts below see only what the grant starts.
            shadowOf(activity).clearNextStartedActivities();

            String[] all = PermissionAcitivity.Permissionstring29;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(all);
            activity.onRequestPermissionsResult(29, all, new int[]{0, 0, 0});
            assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // A second null read shows the splash was started once, not twice.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aPermanentDenialShowsTheSettingsDialog() throws Exception {
        Activity activity = launch();
        TestSupport.clickButton(activity, "Allow");
        activity.onRequestPermissionsResult(30, CONTACTS, new int[]{-1, -1});
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), next.getComponent().getClassName());
        // A denial leaves the screen open.
        assertFalse(activity.isFinishing());
    }
}
