/*
 * Shows the privacy policy page bundled in the app's assets inside a WebView, under a toolbar used
 * as the action bar with its title hidden.
 */
package com.zenravio.exclmail.Activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenravio.exclmail.R;

public class ExlPrivacyPolicyActivity extends AppCompatActivity {

    WebView wbPrivacyPolicy;
    LinearLayout imageViewBack;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // setElevation exists only from API 21, so older devices keep a flat toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(25f);
        }

        wbPrivacyPolicy = findViewById(R.id.privacypolicyweb);
        imageViewBack = findViewById(R.id.back);

        wbPrivacyPolicy.getSettings().setJavaScriptEnabled(true);


        wbPrivacyPolicy.loadUrl("file:///android_asset/apppolicy.html");

        // The back view acts like the system back key.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
}
