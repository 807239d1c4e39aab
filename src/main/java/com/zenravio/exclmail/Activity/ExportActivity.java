/*
 * Lets the user pick export formats (PDF, Excel, plain text, a .doc text file and vCard) and which
 * optional fields (email, birthday, address) to include, then writes the contacts held in
 * App.selectedContacts to one file per chosen format. Tapping a format tile flips its select_ flag
 * and recolours the tile, and invalidateOptionsMenu rebuilds the toolbar so the Done item exists
 * only while at least one flag is set. Done starts ExportFile on the thread pool: a progress
 * dialog covers the work, doInBackground writes each chosen format in turn through StorageUtils
 * and hands each file to the media scanner, and onPostExecute clears the shared selection and
 * moves on to SavedFiles. An AppLovin interstitial is loaded in onCreate, reloaded with backoff on
 * failure, and shown as the screen hands off.
 */
package com.zenravio.exclmail.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.zenravio.exclmail.App;
import com.zenravio.exclmail.DebouncedOnClickListener;
import com.zenravio.exclmail.R;
import com.zenravio.exclmail.StorageUtils;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import jagerfield.mobilecontactslibrary.Contact.Contact;
import jagerfield.mobilecontactslibrary.ElementContainers.EventContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * The selection flags are plain fields read later by ExportFile on a pool thread, so whatever the
 * toggles show when Done is tapped is what gets exported; nothing is copied when the task starts.
 */
public class ExportActivity extends AppCompatActivity {
    /**
     * Check marks drawn over the format tiles, and the pairing is not in numeric order: check_1 is
     * Excel, check_2 PDF, check_3 vCard, check_4 text and check_5 the .doc file.
     */
    View check_1, check_2, check_3, check_4, check_5;
    View createExel, createPdf, createtext, createword,createvcf;
    TextView create_pdf_text, create_excel_text, create_text_text, create_word_text,create_vcf_text;
    ImageView create_pdf_icon, create_excel_icon, create_text_icon, create_word_icon,create_vcf_icon;
    View email_infm, name_infm, number_infm, birthday_infm, address_infm;
    View img_email, img_number, img_name, img_email_not_selected, img_birthday, img_address_not_selected, img_address, img_birthday_not_selected;
    /**
     * Width in characters for the Excel Name column, raised while rows are written to the longest
     * display name plus 5; the starting value of 5 is the floor.
     */
    int name_max = 5;
    /**
     * Optional fields start selected, so a user who never touches them gets email, birthday and
     * address in every tabular and text export; the vCard export ignores these flags and always
     * takes the provider's full card.
     */
    boolean isEmailSelected = true, isBirthdaySelected = true, isAddressSelected = true;
    /**
     * One flag per format; any true value makes the Done menu item appear and decides which file
     * blocks doInBackground runs.
     */
    boolean select_pdf = false, select_excel = false, select_text = false, select_word = false,select_vcf=false;
    /**
     * Colour arrays share one index per format: 0 PDF, 1 Excel, 2 text, 3 Word, 4 vCard, so a
     * tile's handler must use the same index in all four arrays.
     */
    int[] selected_bg = {Color.parseColor("#e2574c"), Color.parseColor("#23a566"), Color.parseColor("#776eff"), Color.parseColor("#2196f3"),Color.parseColor("#82619A")};
    int[] unselected_bg = {Color.parseColor("#fceeed"), Color.parseColor("#e9f6ef"), Color.parseColor("#f1f0ff"), Color.parseColor("#e8f4fe"),Color.parseColor("#F7EAFF")};
    int[] selected_txt = {Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,Color.WHITE};
    int[] unselected_txt = {Color.parseColor("#E2584D"), Color.parseColor("#25A467"), Color.parseColor("#776EFF"), Color.parseColor("#2096F1"),Color.parseColor("#82619A")};
    /**
     * Kept as a field so a second export can dismiss a dialog still left showing from the first
     * before creating a new one.
     */
    ProgressDialog progressDialog;
    Dialog dialogTransparent;
    Dialog export_dialog;
    Toolbar toolbar;
    Typeface face;
    String filename;
    String saveinpath;
    private MaxInterstitialAd interstitialAd;
    TextView tv_navads;

    /**
     * Reads the stream line by line with the platform default charset and appends "\n" after every
     * line, so CRLF endings become LF and a last line without a terminator still gains one; the
     * stream is closed through the reader before returning.
     */
    public static String readFile(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder out = new StringBuilder();
        String newLine = "\n";
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        reader.close();
        return out.toString();
    }


    /**
     * Builds a multi-vCard content URI by joining every selected contact's lookup key with ':' and
     * appending the result to CONTENT_MULTI_VCARD_URI; for keys "k1", "k2" and "k3" the path
     * segment is "k1:k2:k3". Returns null when the selection is empty.
     */
    public static Uri getSelectedContactVcard(Context context) {
        String lookUp = "";
        for (int i = 0; i < App.selectedContacts.size(); i++) {
            String key = App.selectedContacts.get(i).getLookUpKey();
            // The separator goes after every key except the last, so no trailing ':' is produced.
            if (App.selectedContacts.size() - 1 != i) {
                lookUp = lookUp + key + ":";
            } else {
                lookUp = lookUp + key;
            }
        }
        // An empty joined string means there was nothing to look up, so the caller receives null
        // instead of a URI with an empty segment.
        if (TextUtils.isEmpty(lookUp)) {
            Log.e("uri", "null lookUp");
            return null;
        } else {
            Log.e("uri", "not null lookUp");
            return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_MULTI_VCARD_URI, lookUp);
        }

    }
    /**
     * Count of consecutive failed loads, feeding the backoff delay below; a successful load resets
     * it to 0.
     */
    private int retryAttempt;
    private String TAG= "adserror";
    /**
     * Creates the interstitial for the ad unit in R.string.interstitial_save and starts the first
     * load; the listener keeps an ad queued by reloading after a failure, after the ad is hidden
     * and after a failed display.
     */
    public void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getString(R.string.interstitial_save), this);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                retryAttempt++;
                // Waits 2 to the power min(6, retryAttempt) seconds: the 1st failure waits 2 s,
                // the 3rd 8 s, and the 6th and every later failure 64 s, so retries never come
                // more often than that cap allows.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed display consumes the loaded ad, so a fresh load is started right away
                // with no backoff.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Once the ad is closed another one is loaded so a later call to
                // showInterstitialAd can find it ready.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }
        });
        interstitialAd.loadAd();
    }
    /**
     * Shows the ad only when one has finished loading; otherwise the call does nothing and never
     * waits, so the screen change that follows it is never held back.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        // Loading starts as soon as the screen opens so an ad has the whole selection and export
        // time to become ready.
        loadInterstitialAd();

        toolbar = findViewById(R.id.toolbar);
        email_infm = findViewById(R.id.email_infm);
        name_infm = findViewById(R.id.name_infm);
        number_infm = findViewById(R.id.number_infm);
        img_email = findViewById(R.id.img_email);
        img_number = findViewById(R.id.img_number);
        img_name = findViewById(R.id.img_name);
        img_email_not_selected = findViewById(R.id.img_email_not_selected);
        img_birthday = findViewById(R.id.img_birthday);
        img_address_not_selected = findViewById(R.id.img_address_not_selected);
        img_address = findViewById(R.id.img_address);
        img_birthday_not_selected = findViewById(R.id.img_birthday_not_selected);
        birthday_infm = findViewById(R.id.birthday_infm);
        address_infm = findViewById(R.id.address_infm);

        createword = findViewById(R.id.createword);
        createtext = findViewById(R.id.createtext);
        createExel = findViewById(R.id.createExel);
        createPdf = findViewById(R.id.createPdf);
        createvcf = findViewById(R.id.createvcf);

        create_pdf_text = findViewById(R.id.create_pdf_text);
        create_excel_text = findViewById(R.id.create_excel_text);
        create_text_text = findViewById(R.id.create_text_text);
        create_word_text = findViewById(R.id.create_word_text);
        create_vcf_text = findViewById(R.id.create_vcf_text);

        create_pdf_icon = findViewById(R.id.create_pdf_icon);
        create_excel_icon = findViewById(R.id.create_excel_icon);
        create_text_icon = findViewById(R.id.create_text_icon);
        create_word_icon = findViewById(R.id.create_word_icon);
        create_vcf_icon = findViewById(R.id.create_vcf_icon);

        check_1 = findViewById(R.id.check_1);
        check_2 = findViewById(R.id.check_2);
        check_3 = findViewById(R.id.check_3);
        check_4 = findViewById(R.id.check_4);
        check_5 = findViewById(R.id.check_5);

        // The toolbar becomes the action bar so onCreateOptionsMenu can add the Done item and the
        // home arrow is routed to onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        face = ResourcesCompat.getFont(this, R.font.font);

        // Each format tile handler toggles its flag and swaps background, icon tint and label
        // colour between the selected and unselected arrays at that format's index, then shows or
        // hides its check mark.
        createExel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!select_excel) {
                    createExel.setBackgroundColor(selected_bg[1]);
                    create_excel_icon.setColorFilter(selected_txt[1], PorterDuff.Mode.SRC_IN);
                    create_excel_text.setTextColor(selected_txt[1]);
                    select_excel = true;
                    check_1.setVisibility(View.VISIBLE);
                } else {
                    createExel.setBackgroundColor(unselected_bg[1]);
                    create_excel_icon.setColorFilter(unselected_txt[1], PorterDuff.Mode.SRC_IN);
                    create_excel_text.setTextColor(unselected_txt[1]);
                    select_excel = false;
                    check_1.setVisibility(View.GONE);
                }

                // Forces onCreateOptionsMenu to run again so the Done item is added or dropped to
                // match the new set of flags.
                invalidateOptionsMenu();
            }
        });
        createPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!select_pdf) {
                    createPdf.setBackgroundColor(selected_bg[0]);
                    create_pdf_icon.setColorFilter(selected_txt[0], PorterDuff.Mode.SRC_IN);
                    create_pdf_text.setTextColor(selected_txt[0]);
                    select_pdf = true;
                    check_2.setVisibility(View.VISIBLE);
                } else {
                    createPdf.setBackgroundColor(unselected_bg[0]);
                    create_pdf_icon.setColorFilter(unselected_txt[0], PorterDuff.Mode.SRC_IN);
                    create_pdf_text.setTextColor(unselected_txt[0]);
                    select_pdf = false;
                    check_2.setVisibility(View.GONE);
                }

                invalidateOptionsMenu();
            }
        });
        createtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!select_text) {
                    createtext.setBackgroundColor(selected_bg[2]);
                    create_text_icon.setColorFilter(selected_txt[2], PorterDuff.Mode.SRC_IN);
                    create_text_text.setTextColor(selected_txt[2]);
                    select_text = true;
                    // The text tile drives check_4, not check_3.
                    check_4.setVisibility(View.VISIBLE);
                } else {
                    createtext.setBackgroundColor(unselected_bg[2]);
                    create_text_icon.setColorFilter(unselected_txt[2], PorterDuff.Mode.SRC_IN);
                    create_text_text.setTextColor(unselected_txt[2]);
                    select_text = false;
                    check_4.setVisibility(View.GONE);
                }

                invalidateOptionsMenu();
            }
        });

        createword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!select_word) {
                    createword.setBackgroundColor(selected_bg[3]);
                    create_word_icon.setColorFilter(selected_txt[3], PorterDuff.Mode.SRC_IN);
                    create_word_text.setTextColor(selected_txt[3]);
                    select_word = true;
                    check_5.setVisibility(View.VISIBLE);
                } else {
                    createword.setBackgroundColor(unselected_bg[3]);
                    create_word_icon.setColorFilter(unselected_txt[3], PorterDuff.Mode.SRC_IN);
                    create_word_text.setTextColor(unselected_txt[3]);
                    select_word = false;
                    check_5.setVisibility(View.GONE);
                }

                invalidateOptionsMenu();

            }
        });
        createvcf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!select_vcf) {
                    createvcf.setBackgroundColor(selected_bg[4]);
                    create_vcf_icon.setColorFilter(selected_txt[4], PorterDuff.Mode.SRC_IN);
                    create_vcf_text.setTextColor(selected_txt[4]);
                    select_vcf = true;
                    // The vCard tile drives check_3.
                    check_3.setVisibility(View.VISIBLE);
                } else {
                    createvcf.setBackgroundColor(unselected_bg[4]);
                    create_vcf_icon.setColorFilter(unselected_txt[4], PorterDuff.Mode.SRC_IN);
                    create_vcf_text.setTextColor(unselected_txt[4]);
                    select_vcf = false;
                    check_3.setVisibility(View.GONE);
                }

                invalidateOptionsMenu();
            }
        });
        // Name has no toggle: it is always written, so tapping it only explains that it cannot be
        // deselected.
        name_infm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ExportActivity.this, "This is a mandatory field!", Toast.LENGTH_SHORT).show();
            }
        });

        // Tapping flips isEmailSelected and swaps which of the two email icons is visible; the
        // birthday and address rows below follow the same pattern.
        email_infm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEmailSelected) {
                    img_email_not_selected.setVisibility(View.GONE);
                    img_email.setVisibility(View.VISIBLE);
                    isEmailSelected = true;
                } else {
                    img_email_not_selected.setVisibility(View.VISIBLE);
                    img_email.setVisibility(View.GONE);
                    isEmailSelected = false;
                }
            }

        });
        birthday_infm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBirthdaySelected) {
                    img_birthday_not_selected.setVisibility(View.GONE);
                    img_birthday.setVisibility(View.VISIBLE);
                    isBirthdaySelected = true;
                } else {
                    img_birthday_not_selected.setVisibility(View.VISIBLE);
                    img_birthday.setVisibility(View.GONE);
                    isBirthdaySelected = false;
                }
            }
        });
        address_infm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAddressSelected) {
                    img_address_not_selected.setVisibility(View.GONE);
                    img_address.setVisibility(View.VISIBLE);
                    isAddressSelected = true;
                } else {
                    img_address_not_selected.setVisibility(View.VISIBLE);
                    img_address.setVisibility(View.GONE);
                    isAddressSelected = false;
                }
            }
        });
        // Number is always exported as well, so like Name it only shows a notice, here through
        // DebouncedOnClickListener's onClicked.
        number_infm.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                Toast.makeText(ExportActivity.this, "This is a mandatory field!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Done item is added only when some format is chosen; with nothing chosen the menu has
        // no way to start an export.
        if (select_pdf || select_excel || select_text || select_word || select_vcf) {
            MenuItem add = menu.add("Done");
            add.setIcon(R.drawable.ic_check);
            add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getTitle().equals("Done")) {

            // The flags are checked again at tap time, and the toast covers the case where the
            // item was tapped while no flag was set.
            if (select_excel || select_text || select_word || select_pdf || select_vcf) {
                // executeOnExecutor on THREAD_POOL_EXECUTOR runs the export outside the serial
                // AsyncTask queue, so it is not held behind other AsyncTasks.
                new ExportFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(ExportActivity.this, "Select any 1 format ", Toast.LENGTH_LONG).show();

            }

        }
        return super.onOptionsItemSelected(item);
    }

    private String getEmails(Contact contact) {
        if (contact.getEmails().isEmpty()) {
            return "";
        } else {
            String sb = "";

            for (int i = 0; i < contact.getEmails().size(); i++) {


                if (i != contact.getEmails().size() - 1) {

                    sb = sb + contact.getEmails().get(i).getEmail() + ",";
                } else {
                    sb = sb + contact.getEmails().get(i).getEmail();

                }

            }
            return sb;
        }
    }
    /**
     * Same joining rule as getEmails, applied to the contact's addresses.
     */
    private String getAddresses(Contact contact) {
        if (contact.getAddresses().isEmpty()) {
            return "";
        } else {
            String sb = "";

            for (int i = 0; i < contact.getAddresses().size(); i++) {


                if (i != contact.getAddresses().size() - 1) {

                    sb = sb + contact.getAddresses().get(i).getAddress() + ",";
                } else {
                    sb = sb + contact.getAddresses().get(i).getAddress();

                }

            }
            return sb;
        }
    }
    /**
     * Returns the contact's phone numbers as one comma-separated string: "" for none, the single
     * value as is for one, and for three numbers "111,222,333".
     */
    private String getNumbers(Contact contact) {
        if (contact.getNumbers().isEmpty()) {
            Log.e("here","1");
            return "";
        } else if (contact.getNumbers().size() == 1) {
            Log.e("here","2");

            return contact.getNumbers().get(0).elementValue();
        } else {
            Log.e("here","3");

            String sb = "";

            for (int i = 0; i < contact.getNumbers().size(); i++) {


                if (i != contact.getNumbers().size() - 1) {

                    sb = sb + contact.getNumbers().get(i).elementValue() + ",";
                } else {
                    sb = sb + contact.getNumbers().get(i).elementValue();

                }

            }
            Log.e("number",sb);
            if(TextUtils.isEmpty(sb)){
                return "-";
            }else {
                return sb;
            }
        }
    }
    /**
     * Writes every selected format in doInBackground, one after another in the order Excel, PDF,
     * text, Word, vCard, each into its own timestamped file; an error inside one format's block is
     * printed and the next format still runs.
     */
    private class ExportFile extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes any dialog left showing by an earlier run so two progress dialogs never
            // stack.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(ExportActivity.this,R.style.MyAlertDialogStyle);
            progressDialog.setMessage("Please wait.... ");
            // Not cancelable, so the user cannot dismiss it while files are still being written;
            // only onPostExecute removes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reassigned by each format block, so after doInBackground it holds only the last file
            // written.
            File file = null;
            StorageUtils storageUtils = new StorageUtils(ExportActivity.this);
            if (select_excel) {
                try {

                    // The file name carries System.currentTimeMillis(), so repeated exports never
                    // reuse a name; Excel1700000000000.xls is the shape of the result.
                    file = storageUtils.storeToDirectory(getResources().getString(R.string.folder_name), "Excel" + System.currentTimeMillis() + ".xls");

                    WorkbookSettings wbs = new WorkbookSettings();
                    // Workbook locale is set to English so the jxl workbook is written with fixed
                    // settings whatever the device locale is.
                    wbs.setLocale(new Locale("en", "EN"));
                    WritableWorkbook workbook = Workbook.createWorkbook(file, wbs);
                    WritableSheet sheet = workbook.createSheet("userList", 0);
                    WritableCellFormat cFormat = new WritableCellFormat();
                    cFormat.setWrap(true);
                    cFormat.setAlignment(Alignment.LEFT);
                    cFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

                    // Columns 0 to 2 are fixed (index, Name, Number) and each selected optional
                    // field takes the next free column, so with email off and the other two on,
                    // Birthday lands in column 3 and Address in column 4.
                    int column = 2;
                    sheet.addCell(new Label(0, 0, "index", cFormat));
                    sheet.addCell(new Label(1, 0, "Name", cFormat));
                    sheet.addCell(new Label(2, 0, "Number", cFormat));
                    if (isEmailSelected) {
                        column += 1;
                        sheet.addCell(new Label(column, 0, "Email", cFormat));
                    }
                    if (isBirthdaySelected) {
                        column += 1;
                        sheet.addCell(new Label(column, 0, "Birthday", cFormat));
                    }
                    if (isAddressSelected) {
                        column += 1;
                        sheet.addCell(new Label(column, 0, "Address", cFormat));
                    }
                    // Initial widths; the Name width set here is replaced by name_max once every
                    // row has been measured.
                    sheet.setColumnView(0, 6);// Sr.No
                    sheet.setColumnView(1, 5);//Name
                    sheet.setColumnView(2, 18);


                    // The column counter is rewound so widths go to the same columns that the
                    // header pass just used.
                    column = 2;
                    if (isEmailSelected) {
                        column += 1;
                        sheet.setColumnView(column, 30);
                    }
                    if (isBirthdaySelected) {
                        column += 1;
                        sheet.setColumnView(column, 18);
                    }
                    if (isAddressSelected) {
                        column += 1;
                        sheet.setColumnView(column, 30);
                    }
                    String displayName;
                    // Data rows start at row 1 under the header, and the first cell is the 1-based
                    // position in the selection, so the third contact gets row 3 and index "3".
                    for (int contact_no = 0; contact_no < App.selectedContacts.size(); contact_no++) {

                        // An empty or null display name is written as "No Name" so the Name cell
                        // is never blank.
                        if (TextUtils.isEmpty(App.selectedContacts.get(contact_no).getDisplaydName())) {
                            displayName = "No Name";
                        } else {
                            displayName = App.selectedContacts.get(contact_no).getDisplaydName();
                        }
                        String numbers =getNumbers(App.selectedContacts.get(contact_no));
                        int i = contact_no + 1;
                        Log.e("phone " + contact_no, numbers + " `");
                        // Tracks the widest name plus 5 characters of slack: a 12-character name
                        // raises name_max to 17 unless a longer one was already seen.
                        name_max = Math.max(displayName.length() + 5, name_max);

                        sheet.addCell(new Label(0, i, String.valueOf(i), cFormat));
                        sheet.addCell(new Label(1, i, displayName, cFormat));

                        sheet.addCell(new Label(2, i, numbers, cFormat));
                        String emails;
                        // Reset for each row so optional cells line up with the headers written
                        // above.
                        column = 2;
                        if (isEmailSelected) {
                            emails = getEmails(App.selectedContacts.get(contact_no));
                            // Pre-increment moves column to 3 before the cell is written, so
                            // column always points at the last used column.
                            sheet.addCell(new Label(++column, i, emails, cFormat));
                        }

                        if (isBirthdaySelected) {
                            String birthday;
                            EventContainer birtdate = App.selectedContacts.get(contact_no).getBirtdate();
                            if (birtdate != null) {
                                birthday = birtdate.getEventStartDate();
                            } else {
                                birthday = "";
                            }

                            // A contact without a birthday event gets an empty cell instead of a
                            // skipped one, keeping the columns to its right aligned.
                            sheet.addCell(new Label(column + 1, i, birthday, cFormat));
                            column = column + 1;
                        }
                        if (isAddressSelected) {
                            String addresses = getAddresses(App.selectedContacts.get(contact_no));
                            // Address goes one past the last used column, matching the header
                            // order Email, Birthday, Address.
                            sheet.addCell(new Label(column + 1, i, addresses, cFormat));
                        }
                    }
                    // Applied once after the loop because the widest name is known only after
                    // every row has been read.
                    sheet.setColumnView(1, name_max);

                    // Nothing reaches the file until write() is called, and close() finishes it;
                    // both must come after every addCell.
                    workbook.write();
                    workbook.close();
                    // Registering the finished file with the media scanner lets other apps and
                    // file browsers on the device see it.
                    MediaScannerConnection.scanFile(ExportActivity.this, new String[]{file.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String temp, Uri selectedContactUri) {}
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // PDF export builds one table whose cells are added strictly row by row; the table
            // wraps to a new row after every col cells, so headers and data must be added in the
            // same field order.
            if (select_pdf) {
                Document document = new Document();
                file= storageUtils.storeToDirectory(getResources().getString(R.string.folder_name), "PDF"+ System.currentTimeMillis()+".pdf");
                PdfWriter writer = null;
                try {
                    writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                } catch (DocumentException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Column count is Name and Number plus one per selected optional field: all three
                // selected gives 5, none selected gives 2. Unlike Excel there is no index column.
                int col = 2;
                if (isEmailSelected)
                    col++;
                if (isBirthdaySelected)
                    col++;
                if (isAddressSelected)
                    col++;
                PdfPTable table = new PdfPTable(col);
                // 105 makes the table slightly wider than the page's text area.
                table.setWidthPercentage(105);
                // The writer and document are opened before any content is added; the table is
                // added only once it is complete.
                writer.open();
                document.open();
                Font boldFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
                table.setHorizontalAlignment(Element.ALIGN_LEFT);
                // The Name header cell has padding 0 while every other header cell and every data
                // cell uses 10.
                Phrase a = new Phrase("Name", boldFont);
                PdfPCell as = new PdfPCell(a);
                as.setPadding(0);
                as.setHorizontalAlignment(Element.ALIGN_LEFT);
                as.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table.addCell(as);
                Phrase b = new Phrase("Number", boldFont);
                PdfPCell bs = new PdfPCell(b);
                bs.setPadding(10);
                bs.setHorizontalAlignment(Element.ALIGN_LEFT);
                bs.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table.addCell(bs);
                if (isEmailSelected) {
                    Phrase e = new Phrase("Email", boldFont);
                    PdfPCell es = new PdfPCell(e);
                    es.setPadding(10);
                    es.setHorizontalAlignment(Element.ALIGN_LEFT);
                    es.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    table.addCell(es);
                }
                if (isBirthdaySelected) {
                    Phrase f = new Phrase("Birthday", boldFont);
                    PdfPCell fs = new PdfPCell(f);
                    fs.setPadding(10);
                    fs.setHorizontalAlignment(Element.ALIGN_LEFT);
                    fs.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    table.addCell(fs);
                }
                if (isAddressSelected) {
                    Phrase g = new Phrase("Address", boldFont);
                    PdfPCell gs = new PdfPCell(g);
                    gs.setPadding(10);
                    gs.setHorizontalAlignment(Element.ALIGN_LEFT);
                    gs.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    table.addCell(gs);
                }



                // One iteration per contact adds exactly col cells: name, numbers, then each
                // selected optional field in header order.
                for (int i = 0; i < App.selectedContacts.size(); i++) {
                    Phrase p1 = new Phrase(App.selectedContacts.get(i).getDisplaydName());
                    PdfPCell p1s = new PdfPCell(p1);
                    p1s.setPadding(10);
                    p1s.setHorizontalAlignment(Element.ALIGN_LEFT);
                    p1s.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    table.addCell(p1s);
                    String numbers = getNumbers(App.selectedContacts.get(i));

                    Phrase p2 = new Phrase(numbers);
                    PdfPCell p2s = new PdfPCell(p2);
                    p2s.setPadding(10);
                    p2s.setHorizontalAlignment(Element.ALIGN_LEFT);
                    p2s.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    table.addCell(p2s);
                    if (isEmailSelected) {
                        String emails = getEmails(App.selectedContacts.get(i));
                        Phrase p3 = new Phrase(emails);
                        PdfPCell p3s = new PdfPCell(p3);
                        p3s.setPadding(10);
                        p3s.setHorizontalAlignment(Element.ALIGN_LEFT);
                        p3s.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        table.addCell(p3s);

                    }
                    if (isBirthdaySelected) {
                        String birthday;
                        EventContainer birtdate = App.selectedContacts.get(i).getBirtdate();
                        if (birtdate != null) {
                            birthday = birtdate.getEventStartDate();
                        } else {
                            birthday = "";
                        }

                        Phrase p4 = new Phrase(birthday);
                        PdfPCell p4s = new PdfPCell(p4);
                        p4s.setPadding(10);
                        p4s.setHorizontalAlignment(Element.ALIGN_LEFT);
                        p4s.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        table.addCell(p4s);
                    }
                    if (isAddressSelected) {
                        String address = getAddresses(App.selectedContacts.get(i));
                        Phrase p5 = new Phrase(address);
                        PdfPCell p5s = new PdfPCell(p5);
                        p5s.setPadding(10);
                        p5s.setHorizontalAlignment(Element.ALIGN_LEFT);
                        p5s.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        table.addCell(p5s);
                    }
                }


                try {
                    // The whole table goes into the document as a single element here, after every
                    // row has been added.
                    document.add(table);
                    MediaScannerConnection.scanFile(ExportActivity.this, new String[]{file.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String temp, Uri selectedContactUri) {}
                            });
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                // The document is closed before the writer, which ends the PDF file.
                document.close();
                writer.close();
            }
            // The text export writes one block per contact: a Name line, a Phone Number line, then
            // the selected optional lines, and a blank line after each contact.
            if (select_text) {
                file = storageUtils.storeToDirectory(getResources().getString(R.string.folder_name), "Text"+ System.currentTimeMillis()+".txt");
                for (int i = 0; i < App.selectedContacts.size(); i++) {
                    try {
                        // A new FileWriter is opened in append mode for each contact and closed at
                        // the end of the iteration, so the file grows one block per pass and a
                        // failed contact loses only its own block.
                        FileWriter write = new FileWriter(file, true);
                        StringBuilder sb = new StringBuilder();
                        sb.append("Name:" + App.selectedContacts.get(i).getDisplaydName() + "\n");
                        // Lines are guarded on non-null lists; an empty list still gives a line
                        // with an empty value, such as "Email:".
                        if (App.selectedContacts.get(i).getNumbers() != null) {
                            sb.append("Phone Number:" + getNumbers(App.selectedContacts.get(i)) + "\n");
                        }
                        if (isEmailSelected) {
                            if (App.selectedContacts.get(i).getEmails() != null)
                                sb.append("Email:" + getEmails(App.selectedContacts.get(i)) + "\n");
                        }
                        if (isBirthdaySelected) {
                            // Birthday is written only when the contact has a birthday event, so
                            // unlike Excel and PDF the line is left out rather than left empty.
                            if (App.selectedContacts.get(i).getBirtdate() != null)
                                sb.append("Birthday:" + App.selectedContacts.get(i).getBirtdate().getEventStartDate() + "\n");
                        }
                        if (isAddressSelected) {
                            if (App.selectedContacts.get(i).getAddresses() != null)
                                sb.append("Address:" + getAddresses(App.selectedContacts.get(i)) + "\n");
                        }

                        // The blank line keeps contact blocks apart in the output.
                        sb.append("\n");

                        write.append(sb.toString());
                        write.flush();
                        write.close();
                        // The scan is requested after every contact, so the scanner is called once
                        // per contact for the same growing file.
                        MediaScannerConnection.scanFile(ExportActivity.this, new String[]{file.getAbsolutePath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String temp, Uri selectedContactUri) {
                                        Log.e("CHECK_TEXT", "" + temp);
                                    }
                                });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
            // Produces the same plain-text blocks as the text export, written to a file named with
            // a .doc extension.
            if (select_word) {
                file = storageUtils.storeToDirectory(getResources().getString(R.string.folder_name), "Word"+ System.currentTimeMillis()+".doc");
                for (int i = 0; i < App.selectedContacts.size(); i++) {
                    try {
                        FileWriter write = new FileWriter(file, true);
                        StringBuilder sb = new StringBuilder();
                        sb.append("Name:" + App.selectedContacts.get(i).getDisplaydName() + "\n");
                        if (App.selectedContacts.get(i).getNumbers() != null) {
                            sb.append("Phone Number:" + getNumbers(App.selectedContacts.get(i)) + "\n");

                        }
                        if (isEmailSelected) {
                            if (App.selectedContacts.get(i).getEmails() != null)
                                sb.append("Email:" + getEmails(App.selectedContacts.get(i)) + "\n");
                        }
                        if (isBirthdaySelected) {
                            if (App.selectedContacts.get(i).getBirtdate() != null)
                                sb.append("Birthday:" + App.selectedContacts.get(i).getBirtdate().getEventStartDate() + "\n");
                        }
                        if (isAddressSelected) {
                            if (App.selectedContacts.get(i).getAddresses() != null)
                                sb.append("Address:" + getAddresses(App.selectedContacts.get(i)) + "\n");
                        }

                        sb.append("\n");

                        write.append(sb.toString());
                        write.flush();
                        write.close();
                        MediaScannerConnection.scanFile(ExportActivity.this, new String[]{file.getAbsolutePath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String temp, Uri selectedContactUri) {}
                                });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            // The vCard export takes the full cards from the contacts provider for all selected
            // contacts in one read and does not apply the email, birthday or address flags.
            if (select_vcf) {
                Uri uri = getSelectedContactVcard(ExportActivity.this);
                if (uri == null) {
                    Log.e("uri", "null uri");
                }
                try {
                    // Opens the provider's multi-vCard stream for reading; a null descriptor is
                    // turned into FileNotFoundException so the catch below handles it like any
                    // other read failure.
                    AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
                    if (fd == null) {
                        throw new FileNotFoundException("FileDescriptor is null for: " + uri);
                    }
                    InputStream inputStream = fd.createInputStream();
                    // The whole vCard text is read into memory before the target file is created,
                    // so a failed read leaves no empty .vcf behind.
                    String contents = readFile(inputStream);
                     file = storageUtils.storeToDirectory(getResources().getString(R.string.folder_name), "VCF"+ System.currentTimeMillis()+".vcf");
                    FileOutputStream outputStream = new FileOutputStream(file,false);
                    // getBytes() with no argument encodes in the platform default charset, the
                    // same one readFile used for decoding.
                    byte[] encodedText = contents.getBytes();
                    outputStream.write(encodedText);
                    outputStream.close();


                    MediaScannerConnection.scanFile(ExportActivity.this, new String[]{file.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String temp, Uri selectedContactUri) { }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", "In Writing:" + e.getMessage() + " ");
                }
            }
            return null;
        }

        /**
         * Runs on the main thread once every format is done: it removes the progress dialog,
         * empties the shared selection, shows a transparent full-screen dialog for 500 ms, then
         * opens SavedFiles.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // The shared selection list is emptied after export, so any screen reading
            // App.selectedContacts afterwards finds no contacts chosen.
            App.selectedContacts.clear();
            // A full-screen dialog with the layout_remove_border content and a transparent
            // background; not cancelable, so it stays until the delayed runnable dismisses it.
            dialogTransparent = new Dialog(ExportActivity.this, android.R.style.Theme_Black);
            View view = LayoutInflater.from(ExportActivity.this).inflate(R.layout.layout_remove_border, null);
            dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTransparent.getWindow().setBackgroundDrawableResource(R.color.transparent1);

            dialogTransparent.setContentView(view);
            dialogTransparent.setCancelable(false);
            dialogTransparent.show();
            // The 500 ms delay holds the transparent dialog on screen before the switch to
            // SavedFiles.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogTransparent.dismiss();
                    Intent intent = new Intent(ExportActivity.this, SavedFiles.class);
                    // The "finish" extra set to true is passed to SavedFiles.
                    intent.putExtra("finish", true);
                    startActivity(intent);
                    // The interstitial is shown only if it has already loaded, after SavedFiles is
                    // started and before this activity finishes.
                    showInterstitialAd();
                    finish();
                }
            }, 500);


        }
    }
}
