package com.zenravio.exclmail;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenravio.exclmail.model.AccountModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ContactsProvider;

/**
 * Starts the app as its host would, under Robolectric: the contacts provider stand-in (seeded from
 * -Dcontacts.seed, else stubs/sample-contacts.vcf), the user's "Allow", the launcher, the splash,
 * then prints what the contact list shows and saves target/contact-list.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class StartApp {
    private static final String[] CONTACTS = {Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};

    @Test
    public void start() throws Exception {
        if (System.getProperty(ContactsProvider.SEED_PROPERTY) == null) {
            System.setProperty(ContactsProvider.SEED_PROPERTY, "stubs/sample-contacts.vcf");
        }
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity gate = start(intent);
        tap(gate.getWindow().getDecorView(), "Allow");
        shadowOf(app).grantPermissions(CONTACTS);
        gate.onRequestPermissionsResult(30, CONTACTS, new int[]{0, 0});

        Activity splash = start(shadowOf(gate).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Accounts:");
        for (AccountModel account : App.accountModels) {
            System.out.println("  " + account.getDisplayName() + " (" + account.getCount() + ")");
        }

        Activity list = start(shadowOf(splash).getNextStartedActivity());
        System.out.println("Contact list (" + list.getClass().getSimpleName() + "):");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("  " + String.join(" | ", texts(rows.getChildAt(i), new ArrayList<>())));
        }

        View screen = list.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/contact-list.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Builds the activity the intent names and runs what it posted; the tests start screens with it too. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tap(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** The visible texts under a view, in layout order; the tests read rows with it too. */
    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
