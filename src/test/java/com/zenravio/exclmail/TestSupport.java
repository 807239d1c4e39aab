package com.zenravio.exclmail;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zenravio.exclmail.Activity.ExlContactList;
import com.zenravio.exclmail.Activity.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ContactsProvider;

/** Shared steps of the tests: the provider stand-in, the app's own way to the list, taps and rows. */
public final class TestSupport {
    public static final String SAMPLE = "stubs/sample-contacts.vcf";

    private TestSupport() {
    }

    /**
     * Registers the contacts provider stand-in seeded from the given vCard file (null: empty),
     * grants the contact permissions and runs AsyncTasks inline.
     */
    public static ContactsProvider contacts(String seed) {
        try {
            // FileProvider keeps each authority's roots in a static cache, which would still hold
            // the previous test's temporary folders.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (seed == null) System.clearProperty(ContactsProvider.SEED_PROPERTY);
        else System.setProperty(ContactsProvider.SEED_PROPERTY, seed);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        App.selectedContacts.clear();
        App.accountModels.clear();
        return Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    /** The sample contacts, through the splash to the list, as the app goes. */
    public static ExlContactList openList() throws Exception {
        contacts(SAMPLE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idleFor(3000);
        return (ExlContactList) startNext(splash);
    }

    /** Builds the activity that the given one started last. */
    public static Activity startNext(Activity from) throws Exception {
        return StartApp.start(shadowOf(from).getNextStartedActivity());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks the first view under the activity's window whose text is the given one. */
    public static void clickButton(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view with text " + text);
        view.performClick();
        idle();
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

    /** The visible texts of each row the list shows, joined by " | ". */
    public static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" | ", StartApp.texts(list.getChildAt(i), new ArrayList<>())));
        return rows;
    }
}
