/*
 * Opens the policy screen from the contact list menu and checks that its WebView was given the
 * bundled asset page. The asset is read directly, since Robolectric's WebView renders nothing, and
 * back is tapped to finish the screen.
 */
package com.zenravio.exclmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenravio.exclmail.Activity.ExlContactList;
import com.zenravio.exclmail.Activity.ExlPrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The bundled policy page, and the way back. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    @Test
    public void showsTheBundledPageAndGoesBack() throws Exception {
        ExlContactList list = TestSupport.openList();
        shadowOf(list).clickMenuItem(R.id.privacy_policy);
        ExlPrivacyPolicyActivity policy = (ExlPrivacyPolicyActivity) TestSupport.startNext(list);
        WebView web = policy.findViewById(R.id.privacypolicyweb);
        // The android_asset URL loads apppolicy.html from the app's assets folder.
        assertEquals("file:///android_asset/apppolicy.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = policy.getAssets().open("apppolicy.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy Policy"));
        }
        policy.findViewById(R.id.back).performClick();
        assertTrue(policy.isFinishing());
    }
}
