/*
 * Holds the user here until runtime permissions are granted, then hands over to SplashScreen.
 * Above Android 10 (API 29) only the two contacts permissions are needed; on API 29 and below,
 * external storage writing is needed as well, and the matching explanation text is shown. onCreate
 * tries launchSplash at once, so a user who already granted everything passes straight through.
 * permission(View) calls getPermission, which requests whatever is missing. Results go to
 * EasyPermissions and re-run getPermission once all are granted, and permanent denials lead to the
 * settings screen, after which getPermission checks again.
 */
package com.zenravio.exclmail.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenravio.exclmail.R;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionAcitivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private final int PERMISSION_CODE = 29,PERMISSION_CODE_30 = 30;
    /**
     * Public and static so SplashScreen can re-check the same sets on each resume.
     */
    public static String[] Permissionstring29 = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};

    public static String[] Permissionstring30 = {
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};

    TextView tv29,tv30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_acitivity);

        tv29 = findViewById(R.id.tv29);
        tv30= findViewById(R.id.tv30);

        // SDK_INT > Q means API 30 or later.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
        {
            tv29.setVisibility(View.GONE);
            tv30.setVisibility(View.VISIBLE);
        }
        else
        {
            tv29.setVisibility(View.VISIBLE);
            tv30.setVisibility(View.GONE);
        }
        launchSplash();
    }

    /**
     * When the set is not yet granted this does nothing, and the screen stays up for the user to
     * act.
     */
    @AfterPermissionGranted(PERMISSION_CODE)
    private void launchSplash() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
        {
            if (EasyPermissions.hasPermissions(this, Permissionstring30)) {
                // Already have permission, do the thing

                Intent intent = new Intent(this, SplashScreen.class);
                // NO_ANIMATION skips the transition, and finish removes this screen so back does
                // not return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();

            }
        }
        else
        {
            if (EasyPermissions.hasPermissions(this, Permissionstring29)) {
                // Already have permission, do the thing

                Intent intent = new Intent(this, SplashScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();

            }
        }

    }

    public void permission(View view) {
        getPermission();
    }

    /**
     * Goes to SplashScreen if the set is already granted. Otherwise it asks for the set with a
     * rationale message and the request code tied to it.
     */
    private void getPermission() {

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
        {
            if (EasyPermissions.hasPermissions(this, Permissionstring30)) {
                // Already have permission, do the thing
                startActivity(new Intent(this, SplashScreen.class));
                finish();

            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this, "Please grant permission to use app!",
                        PERMISSION_CODE_30, Permissionstring30);
            }
        }
        else
        {
            if (EasyPermissions.hasPermissions(this, Permissionstring29)) {
                // Already have permission, do the thing
                startActivity(new Intent(this, SplashScreen.class));
                finish();

            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this, "Please grant permission to use app!",
                        PERMISSION_CODE, Permissionstring29);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions dispatch onPermissionsGranted, onPermissionsDenied and the
        // annotated launchSplash before the checks below run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        // The lengths 2 and 3 match the sizes of Permissionstring30 and Permissionstring29. Calling
        // getPermission again finds everything granted and moves on, unless the annotated
        // launchSplash already did so for code 29 and this screen is finishing.
        if(requestCode == PERMISSION_CODE_30)
        {
            if(grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED )
            {
                getPermission();
            }
        }
        else if(requestCode == PERMISSION_CODE)
        {
            if(grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && !isFinishing())
            {
                getPermission();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AppSettingsDialog opens the settings screen with DEFAULT_SETTINGS_REQ_CODE. Re-checking
        // here either moves on or requests the permissions again.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Returned from the app settings screen

            getPermission();
        }
    }

    /**
     * Left empty: moving on after a grant is handled by launchSplash and
     * onRequestPermissionsResult.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // The settings dialog is shown only when a permission was denied with "don't ask again",
        // since the system prompt can no longer appear. Any other denial leaves the screen as it
        // is for another try.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
