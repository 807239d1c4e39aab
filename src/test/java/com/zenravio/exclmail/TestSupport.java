package com.zenravio.exclmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import standin.ContactsProvider;

/** Shared steps of the tests: the provider stand-in, taps, and waiting for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Registers the contacts provider stand-in, seeded from the vCard file of the given path, or empty. */
    public static ContactsProvider contacts(String seed) {
        if (seed == null) System.clearProperty(ContactsProvider.SEED_PROPERTY);
        else System.setProperty(ContactsProvider.SEED_PROPERTY, seed);
        return Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    /** Clicks the first view under root whose text is the given one. */
    public static void clickButton(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view with text " + text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
