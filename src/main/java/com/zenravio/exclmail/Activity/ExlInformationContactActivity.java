/*
 * Reads the contact chosen in the list and closes at once if it is absent; otherwise it fills a
 * fixed layout with that contact. onCreate runs in a set order: inflate the layout, attach the
 * banner into ad_view_container, load the font and color palette that getDrawable needs, bind
 * views through FindId, then load the photo with a letter-avatar fallback. The call and message
 * buttons act on the first phone number only, while each number, email and address gets its own
 * stacked TextView. An empty email or address list hides that section, and onDestroy releases the
 * banner created at start.
 */
package com.zenravio.exclmail.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenravio.exclmail.R;

import jagerfield.mobilecontactslibrary.Contact.Contact;

/**
 * Shows one contact's avatar, name, numbers, emails and addresses. The contact comes from the
 * static ExlContactList.InformationContact; when the process was restarted and it is gone, the
 * screen closes.
 */
public class ExlInformationContactActivity extends AppCompatActivity {

    ImageView img_color;
    TextView text_name, email_line;

    LinearLayout layout_phone, layout_email, layout_address, main_address, main_email, btn_back;
    Button call, Message;

    /**
     * Material palette; getColor(id) picks the avatar fill from the contact id, so one contact
     * gets the same color on every visit.
     */
    ColorGenerator generator;
    /**
     * Set in onCreate before the Glide call, since getDrawable draws the avatar letter in this
     * font.
     */
    Typeface typeface;

    /**
     * Created by loadBannerAds during onCreate and released in onDestroy.
     */
    private MaxAdView adViewApplovin;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner built in onCreate before the activity itself is torn down.
        adViewApplovin.destroy();
        super.onDestroy();
    }

    /**
     * Builds a banner for the ad unit id in R.string.banner_information, places it in the layout's
     * ad_view_container and starts loading. Every listener callback is empty, so a failed load
     * just leaves the container without an ad.
     */
    public void loadBannerAds() {

        adViewApplovin = new MaxAdView(getResources().getString(R.string.banner_information), this);
        adViewApplovin.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }



            @Override
            public void onAdLoaded(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });

        // Height comes from a dimension resource in pixels; width fills the container.
        int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);

        adViewApplovin.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
        ViewGroup rootView = findViewById(R.id.ad_view_container);
        rootView.addView(adViewApplovin);
        adViewApplovin.loadAd();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_contact);

        // Must follow setContentView, because loadBannerAds looks up ad_view_container in the
        // inflated layout.
        loadBannerAds();


        typeface = ResourcesCompat.getFont(this, R.font.font);
        generator = ColorGenerator.MATERIAL;

        // Binds every view field; nothing below may touch a view before this.
        FindId();
        // Static hand-off from the list screen, read once here, so later changes to that field do
        // not refresh this screen.
        final Contact contact = ExlContactList.InformationContact;
        if (contact == null) {
            finish();
            return;
        }


        // If the photo URI is missing or fails to load, Glide shows the letter avatar instead.
        // That avatar is built on every visit, even when a photo exists.
        Glide.with(this).load(contact.getPhotoUri()).apply(RequestOptions.circleCropTransform()).error(getDrawable(contact.getId(), contact.getDisplaydName())).into(img_color);

        // An empty or null display name shows the placeholder text instead.
        if (!TextUtils.isEmpty(contact.getDisplaydName())) {
            text_name.setText(contact.getDisplaydName());
        } else {
            text_name.setText("No Name");
        }


        // ACTION_CALL dials straight away and needs CALL_PHONE. If that permission is not granted
        // the tap does nothing: no request is made and no dialer opens.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!contact.getNumbers().isEmpty()) {
                    String number = contact.getNumbers().get(0).getNormalizedNumber();
                    Log.e("number_checking__", "onClick: " + number);
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number));

                    if (ActivityCompat.checkSelfPermission(ExlInformationContactActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
            }
        });

        // Opens a messaging app on an smsto: URI for the first number with an empty body; with no
        // numbers the tap does nothing.
        Message.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("QueryPermissionsNeeded")
            @Override
            public void onClick(View view) {

                if (!contact.getNumbers().isEmpty()) {
                    String number = contact.getNumbers().get(0).getNormalizedNumber();
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                    intent.putExtra("sms_body", "");
                    startActivity(intent);
                }
            }
        });


        String name = contact.getDisplaydName();
        if (!TextUtils.isEmpty(name)) text_name.setText("" + name);
        Log.e("onCreate__name___", "onCreate: " + name);


        // The list shows elementValue, the number as stored, while the buttons use the normalized
        // form. A contact with three numbers shows three lines, but only the first can be called
        // or texted from here.
        if (!contact.getNumbers().isEmpty()) {
            layout_phone.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < contact.getNumbers().size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView tv = new TextView(this);
                Log.e("contact", contact.getNumbers().get(i).getNormalizedNumber());

                tv.setText("" + contact.getNumbers().get(i).elementValue());
                tv.setTextSize(18);
                tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv.setLayoutParams(params);

                layout_phone.addView(tv);
            }
        }


        // One line per email. With no emails, both the section and its divider email_line are
        // hidden.
        if (!contact.getEmails().isEmpty()) {
            for (int i = 0; i < contact.getEmails().size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);

                layout_email.setOrientation(LinearLayout.VERTICAL);

                TextView tv = new TextView(this);

                tv.setText("" + contact.getEmails().get(i).getEmail());
                tv.setTextSize(18);
                tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv.setId(i);
                tv.setLayoutParams(params);

                layout_email.addView(tv);
            }
        }else{
            main_email.setVisibility(View.GONE);
            email_line.setVisibility(View.GONE);
        }

        // Addresses follow the same pattern, but only main_address is hidden when there are none.
        if (!contact.getAddresses().isEmpty()) {
            for (int i = 0; i < contact.getAddresses().size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);

                layout_address.setOrientation(LinearLayout.VERTICAL);

                TextView tv = new TextView(this);

                tv.setText("" + contact.getAddresses().get(i).getAddress());
                tv.setTextSize(18);
                tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv.setId(i);
                tv.setLayoutParams(params);

                layout_address.addView(tv);
            }

        }else{
            Log.e("addresss__", "onCreate_______: " );
            main_address.setVisibility(View.GONE);
        }


        // The custom back view behaves like the system back key.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    // Round letter avatar used when the contact has no photo
    private Drawable getDrawable(String id, String name) {
        String selected_first_letter;

        // The regex needs at least one ASCII letter somewhere in the name, yet the badge shows the
        // name's first character, whatever it is. For example, "anna" gives "A" after toUpperCase,
        // "3M Store" gives "3", and "+44 20" or a null name gives "#".
        if (name != null && name.matches(".*[a-zA-Z]+.*")) {


            if (name.isEmpty()) {
                selected_first_letter = "N";
            } else {
                selected_first_letter = name.substring(0, 1);
            }

            // A negative font size lets TextDrawable scale the letter to the drawable's size, and
            // the round fill comes from generator keyed by the contact id.
            return TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(typeface)
                    .fontSize(-1)
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound(selected_first_letter, generator.getColor(id)).getCurrent();

        } else {
            return TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(typeface)
                    .fontSize(-1)
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound("#", generator.getColor(id)).getCurrent();

        }
    }


    /**
     * Binds the view fields to layout ids; only valid after setContentView has inflated
     * activity_information_contact.
     */
    void FindId() {

        Message = findViewById(R.id.Message);
        call = findViewById(R.id.call);

        main_address = findViewById(R.id.main_address);
        main_email = findViewById(R.id.main_email);
        email_line = findViewById(R.id.email_line);

        text_name = findViewById(R.id.text_name);
        img_color = findViewById(R.id.img_color);

        layout_phone = findViewById(R.id.layout_phone);
        layout_email = findViewById(R.id.layout_email);
        layout_address = findViewById(R.id.layout_address);
        btn_back = findViewById(R.id.btn_back);


    }
}
