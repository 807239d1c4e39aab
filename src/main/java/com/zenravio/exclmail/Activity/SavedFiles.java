/*
 * Shows the app's saved export files in tabbed pages and lets the user open, share, delete or
 * import them back into the device's contacts. Taps arrive through the OnItemClick callbacks: a
 * plain tap opens the file in another app through a FileProvider URI, while a menu tap stores the
 * path in the file_path field, which the popup listener reads later. Importing runs one of two
 * AsyncTasks. ReadContactFromVCF turns each vCard into a batch of ContentProviderOperations
 * through parseVCard. ReadContactFromExcel reads a header-checked sheet into ImportContactPOJO
 * objects and writes each one through importContact. After a successful import, both tasks request
 * a contacts sync and refresh the first entry of App.accountModels with a new row count, while
 * banner and interstitial ads are loaded in onCreate.
 */
package com.zenravio.exclmail.Activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.zenravio.exclmail.App;
import com.zenravio.exclmail.R;
import com.zenravio.exclmail.adpater.MyFileAdpater;
import com.zenravio.exclmail.adpater.ViewPagerAdapter;
import com.zenravio.exclmail.interfaces.OnItemClick;
import com.zenravio.exclmail.model.ImportContactPOJO;
import com.google.android.material.tabs.TabLayout;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SavedFiles extends AppCompatActivity implements OnItemClick {
    public static ArrayList<String> FileList = new ArrayList<>();
    Toolbar toolbar;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private MyFileAdpater adapter;
    View not_found;
    /**
     * Set from the "finish" intent extra in onCreate; when true, back navigation opens
     * ExlContactList instead of returning to the previous screen.
     */
    boolean finish;
    Dialog openDialog;
    ViewPager viewPager;
    TabLayout tabLayout;
    ViewPagerAdapter viewPagerAdapter;
    private MaxAdView adViewApplovin;
    private MaxInterstitialAd interstitialAd;
    /**
     * Number of interstitial load failures in a row; it is reset to 0 when an ad loads and is used
     * as the exponent of the retry delay.
     */
    private int retryAttempt;
    private String TAG = "adserror";

    /**
     * Counts rows of the contacts Data table, not distinct contacts: each name, number and email
     * is its own row, so one contact with a name and two numbers counts as 3. With ac_type null
     * the selection is dropped, every account is counted and ac_name is ignored; with ac_type set,
     * both type and name must match. Any failure, including a null cursor reaching moveToFirst, is
     * logged and leaves the result at 0.
     */
    public static int getContactCount(Context context, String ac_name, String ac_type) {
        Cursor cursor = null;
        int count = 0;
        String selection = null;
        String[] selectionArgs = null;
        // Filtering depends on the type alone, so a non-null name paired with a null type still
        // selects every row.
        if (ac_type != null) {
            selectionArgs = new String[]{ac_type, ac_name};
            selection = ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ?";
        }


        try {

            // Only CONTACT_ID is projected, because the rows are only counted and never read.
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.Data.CONTACT_ID,
                    },
                    selection,
                    selectionArgs, null);
            cursor.moveToFirst();

            count = cursor.getCount();

        } catch (Exception e) {
            Log.e("error", e.getMessage() + " a");
        }

        // The close sits outside the try so a cursor that was opened is released even when
        // counting threw.
        if (cursor != null)
            cursor.close();
        return count;
    }

    @Override
    protected void onDestroy() {
        // adViewApplovin is created in onCreate through loadBannerAds, so it is set by the time
        // the activity is destroyed; destroying it releases the banner along with the screen.
        adViewApplovin.destroy();
        super.onDestroy();
    }

    /**
     * Builds the banner view in code and attaches it to ad_view_container in the inflated layout,
     * so this must run after setContentView or findViewById returns null. The listener ignores
     * every event, so a banner that fails to load leaves the container empty and is not retried.
     */
    public void loadBannerAds() {
        adViewApplovin = new MaxAdView(getResources().getString(R.string.banner_saved_files), this);

        adViewApplovin.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Banner ad failed to load
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Banner dismissed
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });

        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        // The width fills the container and the height comes from a fixed dimension resource, so
        // the banner stretches only horizontally.
        int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
        adViewApplovin.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        ViewGroup adViewContainer = findViewById(R.id.ad_view_container);
        adViewContainer.addView(adViewApplovin);

        adViewApplovin.loadAd();
    }

    /**
     * Creates the interstitial, sets its reload policy and starts the first load;
     * showInterstitialAd later shows it only if a load has finished. A hide or a display failure
     * starts a new load, so another ad is requested after each showing.
     */
    public void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getString(R.string.interstitial_saved_files), this);

        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // A success clears the failure streak, so the next failure starts the backoff at 2
                // seconds again.
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                retryAttempt++;
                // Exponential backoff capped at 64 seconds: the delay is 2^min(6, retryAttempt)
                // seconds, so the first failure waits 2 s, the third 8 s, and the sixth and every
                // later failure 64 s each.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                // new Handler() binds to the looper of the thread delivering this callback, and
                // the retry load is posted there.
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
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Reloading as soon as the ad closes gives the next back press a chance to find a
                // ready ad.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed showing also triggers a new load, so a later showInterstitialAd call
                // may find an ad ready.
                interstitialAd.loadAd();
            }
        });

        // Load the first ad
        interstitialAd.loadAd();
    }

    /**
     * Shows the ad only when a load has finished; otherwise nothing happens and back navigation is
     * not held up.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }

    /**
     * setContentView must come before loadBannerAds, which looks up ad_view_container in this
     * layout. The ViewPager is wired to the TabLayout so each page gets a tab, and an import
     * starts at launch only when the launching intent carries a data URI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_files);
        loadBannerAds();
        loadInterstitialAd();
        recyclerView = findViewById(R.id.recyclerView);
        not_found = findViewById(R.id.not_found);
        progressBar = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        // Defaults to false, so launches without the extra use normal back navigation.
        finish = getIntent().getBooleanExtra("finish", false);
        viewPagerAdapter = new ViewPagerAdapter(this, getSupportFragmentManager(), 5);
        viewPager.setAdapter(viewPagerAdapter);
        // An offscreen limit of 5 keeps pages up to five positions away from the current one alive
        // instead of recreating them on swipe.
        viewPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(viewPager);
        // A file picked on the contact list arrives as the data, with 1 for VCF and 0 for Excel.
        if (getIntent().getData() != null) {
            // Any value other than 1, including a missing extra, takes the Excel path.
            if (getIntent().getIntExtra("import", 0) == 1)
                new ReadContactFromVCF(getIntent().getData()).execute();
            else new ReadContactFromExcel(getIntent().getData()).execute();
        }
    }


    /**
     * Opens the tapped file in another app. The path is turned into a content URI from the app's
     * FileProvider, whose authority is the package name plus ".provider", and read access on that
     * URI is granted to whichever app handles the intent.
     */
    @Override
    public void onItemClick(View itemView, String file_path) {

        File file = new File(file_path);
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        Intent openFile = new Intent(Intent.ACTION_VIEW, uri);

        // The type is picked by substring tests in this order, so ".docx" already matches ".doc"
        // and ".xlsx" matches ".xls". A name such as report.doc.pdf is typed as Word because the
        // Word test runs first. A file that matches no test keeps the bare URI with no MIME type.
        if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
            // Word document
            openFile.setDataAndType(uri, "application/msword");
        } else if (file.toString().contains(".pdf")) {
            // PDF file
            openFile.setDataAndType(uri, "application/pdf");
        } else if (file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
            openFile.setDataAndType(uri, "application/vnd.ms-excel");
            // setFlags replaces any flags set so far; the read-grant flag is added after this
            // chain, so it is kept.
            openFile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (file.toString().contains(".txt")) {
            // Text file
            openFile.setDataAndType(uri, "text/plain");
        } else if (uri.toString().contains(".vcf")) {
            // vCard file
            openFile.setDataAndType(uri, "text/x-vcard");
        }


        // Without this grant, the receiving app could not read the FileProvider URI.
        openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // When no installed app handles the type, startActivity throws and the user gets a toast
        // instead of a crash.
        try {
            startActivity(openFile);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No Application available to open this file", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Path of the item whose menu was opened last. The popup listener reads this field rather than
     * an argument, so the most recent menu tap decides which file import, share and delete act on.
     */
    String file_path;

    @Override
    public void onMenuItemClick(View itemView, String file_path, int viewpagerPosition, int position) {
        this.file_path = file_path;
        boolean needImport = false;
        // Only paths ending exactly in ".xls" or ".vcf" show the import entry; ".xlsx" and every
        // other file do not.
        if (this.file_path.endsWith(".xls") || this.file_path.endsWith(".vcf"))
            needImport = true;
        else
            needImport = false;
        showPopup(itemView, viewpagerPosition, position, needImport);

    }

    /**
     * Builds the per-file popup menu. viewpagerPosition and pos are captured by the delete
     * handler, so the adapter can remove the right row from the right page after confirmation.
     */
    public void showPopup(View v, int viewpagerPosition, int pos, boolean showImport) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.import_file:
                        // The import entry builds its own FileProvider URI, so the same reader
                        // tasks used for intent data can open the file through the
                        // ContentResolver.
                        File importFile = new File(file_path);
                        Uri importUri = FileProvider.getUriForFile(SavedFiles.this, getPackageName() + ".provider", importFile);
                        // Anything not ending in ".vcf" goes to the Excel reader, which then picks
                        // XLS or XLSX from the URI text.
                        if (file_path.endsWith(".vcf"))
                            new ReadContactFromVCF(importUri).execute();
                        else new ReadContactFromExcel(importUri).execute();
                        return false;

                    case R.id.share:

                        File file = new File(file_path);
                        String app_name = getResources().getString(R.string.app_name);
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, app_name);
                        Uri uri = FileProvider.getUriForFile(SavedFiles.this, getPackageName() + ".provider", file);
                        // The wildcard type lets any share target accept the file, and
                        // createChooser makes the user pick a target each time.
                        sharingIntent.setType("*/*");
                        // EXTRA_STREAM carries the FileProvider content URI, not the raw file
                        // path.
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(sharingIntent, "Share file"));
                        return false;

                    case R.id.delete:
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        File file = new File(file_path);
                                        // The file is removed only if it still exists, but the
                                        // adapter is told to drop the row either way, so a file
                                        // already gone from storage still leaves the list.
                                        if (file.exists()) file.delete();
                                        viewPagerAdapter.deleteItem(viewpagerPosition, pos, file_path);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        // Nothing is deleted until the user confirms with Yes; No only closes the
                        // dialog.
                        new AlertDialog.Builder(SavedFiles.this).setMessage("Are you sure you want to delete this file?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                        return false;

                }
                return false;
            }
        });
        inflater.inflate(R.menu.menu_creation, popup.getMenu());
        // Toggles the third menu item by position, so the order of entries in menu_creation
        // decides which item this hides or shows.
        popup.getMenu().getItem(2).setVisible(showImport);
        popup.show();
    }


    /**
     * The toolbar's up arrow goes through onBackPressed, so it follows the same finish-flag logic
     * and interstitial as the system back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Asks each account whose contacts authority is marked syncable to run a manual sync, so newly
     * inserted contacts get synced. getIsSyncable returns a value above 0 for syncable, 0 for not
     * syncable and a negative value for unknown, so only the first case qualifies.
     */
    private void requestSync() {
        AccountManager manager = AccountManager.get(SavedFiles.this);
        Account[] accounts = manager.getAccounts();
        for (Account account : accounts) {
            if (ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY) > 0) {
                Bundle params = new Bundle();
                // SYNC_EXTRAS_MANUAL makes the sync ignore the user's sync settings and any
                // backoff.
                params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                ContentResolver.requestSync(account, ContactsContract.AUTHORITY, params);
            }
        }
    }

    /**
     * Imports every card in one vCard file as a separate local raw contact. Parsing happens in
     * onPreExecute on the main thread so the card count is known before the progress dialog opens;
     * only the provider inserts run in the background.
     */
    private class ReadContactFromVCF extends AsyncTask<Void, Integer, Void> {
        ProgressDialog progressDialog;

        /**
         * Starts empty, so the background step has a list to test even if parsing fails.
         */
        List<VCard> vCards = new ArrayList<>();
        /**
         * Written in onPreExecute and doInBackground and read in onPostExecute; AsyncTask makes
         * fields set in the earlier steps visible to the later ones.
         */
        boolean errorOccured = false;
        Uri uri;
        InputStream inputStream;

        public ReadContactFromVCF(Uri uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                inputStream = getContentResolver().openInputStream(uri);
                // all() returns every card in the stream, so a file holding three contacts yields
                // three VCard objects.
                vCards = Ezvcard.parse(inputStream).all();
                inputStream.close();

            } catch (FileNotFoundException e) {
                // A missing file or read failure marks the task as failed, but the dialog still
                // opens, and doInBackground then finds no cards to write.
                e.printStackTrace();
                errorOccured = true;
            } catch (IOException e) {
                e.printStackTrace();
                errorOccured = true;
            }

            // The null check keeps setMax below from failing when parsing produced no list.
            if (vCards == null) vCards = new ArrayList<>();
            progressDialog = new ProgressDialog(SavedFiles.this);
            progressDialog.setMessage("Restoring contacts...");
            progressDialog.setMax(vCards.size());
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Neither the back button nor a touch outside can close the dialog; only onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Each card is applied as its own batch, so the file as a whole is not written in one
         * step. If card 4 of 10 throws, the three cards already applied are kept, the remaining
         * cards are not tried, and the task reports failure.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if (!vCards.isEmpty()) {
                try {
                    for (int i = 0; i < vCards.size(); i++) {
                        VCard vCard = vCards.get(i);
                        // Null account name and type make each raw contact a local one that is not
                        // tied to any account.
                        ArrayList<ContentProviderOperation> contentProviderOperations = SavedFiles.this.parseVCard(vCard, null, null);
                        SavedFiles.this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
                        // Progress is the number of cards done; the dialog's max was set to
                        // vCards.size(), so the bar is full after the last card.
                        publishProgress(i + 1);

                    }
                } catch (Exception e) {
                    Log.e("error", e.getMessage() + " as");
                    errorOccured = true;
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the number of cards written so far.
            progressDialog.setProgress(values[0]);
        }

        /**
         * On success, the dialog stays up for 500 ms more before the sync request and count
         * refresh run. Both then run on the main thread, because the Handler here is created
         * there.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
            if (errorOccured) {
                Toast.makeText(SavedFiles.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSync();
                        // Only the first account model is refreshed, with an unfiltered count of
                        // Data rows across all accounts; App.accountModels must hold at least one
                        // entry or get(0) throws.
                        App.accountModels.get(0).setCount(SavedFiles.getContactCount(SavedFiles.this, null, null));
                        // This code already runs on the main thread through the Handler, so
                        // runOnUiThread runs this block at once.
                        SavedFiles.this.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(SavedFiles.this, "Contacts imported Successfully!", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }, 500);
            }
        }
    }

    /**
     * Builds the list of operations for one contact without touching the provider. Operation 0
     * inserts the raw contact with the given account. Each later operation inserts a Data row
     * whose RAW_CONTACT_ID is a back-reference to index 0, so the ID the provider assigns when the
     * batch runs fills it in. The list must therefore be applied in order as one batch, with
     * nothing placed ahead of the raw contact insert.
     */
    private ArrayList<ContentProviderOperation> parseVCard(VCard vCard, String ac_name, String ac_type) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Build up a contact based on the vCard contents
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, ac_type)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, ac_name)
                .build());


        // A name row is written if the card has either an N or an FN property; a card with neither
        // gets a raw contact with no name row.
        if (vCard.getStructuredName() != null || vCard.getFormattedName() != null) {
            StructuredName structuredName = vCard.getStructuredName();
            FormattedName formattedName = vCard.getFormattedName();
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

            if (structuredName != null) {
                // Only the first prefix, middle name and suffix are kept, so a card with prefixes
                // "Dr." and "Prof." stores just "Dr."; empty lists become empty strings rather
                // than nulls.
                builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                                structuredName.getPrefixes().isEmpty() ? "" : structuredName.getPrefixes().get(0))
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, structuredName.getGiven())
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, structuredName.getFamily())
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                                structuredName.getAdditionalNames().isEmpty() ? "" : structuredName.getAdditionalNames().get(0))
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
                                structuredName.getSuffixes().isEmpty() ? "" : structuredName.getSuffixes().get(0));

                // The phonetic names are read only when a structured name exists, so a card with
                // FN alone does not store them.
                if (vCard.getExtendedProperty("X-PHONETIC-LAST-NAME") != null)
                    builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, vCard.getExtendedProperty("X-PHONETIC-LAST-NAME").getValue());

                if (vCard.getExtendedProperty("X-PHONETIC-FIRST-NAME") != null)
                    builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, vCard.getExtendedProperty("X-PHONETIC-FIRST-NAME").getValue());

                if (vCard.getExtendedProperty("X-PHONETIC-MIDDLE-NAME") != null)
                    builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, vCard.getExtendedProperty("X-PHONETIC-MIDDLE-NAME").getValue());
            }

            if (formattedName != null) {
                // The formatted name goes into DISPLAY_NAME in the same row as any structured name
                // parts.
                builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, formattedName.getValue());
            }
            ops.add(builder.build());
        }

        // Each TEL becomes its own phone row. Types are tested in a fixed order, so a number
        // tagged both HOME and CELL is saved as home. FAX maps to work fax, and a number with none
        // of these tags becomes TYPE_OTHER.
        for (Telephone telephone : vCard.getTelephoneNumbers()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, telephone.getText());
            if (telephone.getTypes().contains(TelephoneType.HOME)) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            } else if (telephone.getTypes().contains(TelephoneType.WORK)) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            } else if (telephone.getTypes().contains(TelephoneType.CELL)) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            } else if (telephone.getTypes().contains(TelephoneType.FAX)) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
            } else if (telephone.getTypes().contains(TelephoneType.PAGER)) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_PAGER);
            } else if (telephone.getTypes().contains(TelephoneType.CAR)) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CAR);
            } else {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
            }
            ops.add(builder.build());
        }

        // WORK is tested before HOME, so an email tagged with both is saved as work; any other
        // email becomes TYPE_OTHER.
        for (Email email : vCard.getEmails()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getValue());

            if (email.getTypes().contains(EmailType.WORK)) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            } else if (email.getTypes().contains(EmailType.HOME)) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            } else {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            }
            ops.add(builder.build());
        }

        // Instant-messaging handles come from vendor X- properties. Each property value becomes
        // one Im row with the matching protocol constant, and the same pattern repeats for each
        // protocol below.
        List<RawProperty> gTalks = vCard.getExtendedProperties("X-GOOGLE-TALK");
        for (RawProperty gTalk : gTalks) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA, gTalk.getValue())
                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK)
                    .build());
        }

        List<RawProperty> aims = vCard.getExtendedProperties("X-AIM");
        for (RawProperty aim : aims) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA, aim.getValue())
                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM)
                    .build());
        }

        List<RawProperty> msns = vCard.getExtendedProperties("X-MSN");
        for (RawProperty msn : msns) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA, msn.getValue())
                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN)
                    .build());
        }

        List<RawProperty> yahoos = vCard.getExtendedProperties("X-YAHOO");
        for (RawProperty yahoo : yahoos) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA, yahoo.getValue())
                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO)
                    .build());
        }

        List<RawProperty> skypes = vCard.getExtendedProperties("X-SKYPE-USERNAME");
        for (RawProperty skype : skypes) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA, skype.getValue())
                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE)
                    .build());
        }

        List<RawProperty> qq = vCard.getExtendedProperties("X-QQ");
        for (RawProperty qqId : qq) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA, qqId.getValue())
                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ)
                    .build());
        }

        List<RawProperty> icq = vCard.getExtendedProperties("X-ICQ");
        for (RawProperty icqId : icq) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA, icqId.getValue())
                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ)
                    .build());
        }

        List<RawProperty> jabber = vCard.getExtendedProperties("X-JABBER");
        for (RawProperty jabberId : jabber) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA, jabberId.getValue())
                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER)
                    .build());
        }

        // Each ADR becomes one postal row with its parts mapped field by field. HOME wins over
        // WORK when both tags are present, and an untagged address becomes TYPE_OTHER.
        for (Address address : vCard.getAddresses()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, address.getPoBox())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getLocality())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.getRegion())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getPostalCode())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry());

            if (address.getTypes().contains(AddressType.HOME)) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
            } else if (address.getTypes().contains(AddressType.WORK)) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
            } else {
                builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
            }
            ops.add(builder.build());
        }
        // Titles are paired with organizations by position: organization n gets title n if one
        // exists. With two ORG properties and one TITLE, the first organization gets the title and
        // the second gets none; titles beyond the organization count, or with no ORG at all, are
        // not saved.
        List<Title> titles = vCard.getTitles();
        int titleCount = 0;
        for (Organization org : vCard.getOrganizations()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.DATA, org.getValues().get(0));
            if (titles.size() > titleCount) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, titles.get(titleCount).getValue());
                titleCount++;
            }

            ops.add(builder.build());
        }

        // Only the first nickname value is saved, typed as TYPE_DEFAULT.
        if (vCard.getNickname() != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, vCard.getNickname().getValues().isEmpty() ? "" : vCard.getNickname().getValues().get(0))
                    .withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT)
                    .build());
        }

        // Only the first NOTE is saved; any others on the card are dropped.
        if (vCard.getNotes() != null && !vCard.getNotes().isEmpty()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, vCard.getNotes().get(0).getValue())
                    .build());
        }

        // Every URL becomes a Website row with no type label.
        for (Url url : vCard.getUrls()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, url.getValue())
                    .build());
        }
        // Birthday and anniversary both become Event rows. START_DATE and DATA are both names for
        // the DATA1 column, so the two blocks write the date to the same column under different
        // names.
        if (vCard.getBirthday() != null) {
            Date date = vCard.getBirthday().getDate();
            // Dates are written as year-month-day text in the device's default time zone, the form
            // the contacts provider keeps: 5 March 1990 becomes "1990-03-05". A date without a
            // year, common in phone exports, keeps its ISO form, "--03-05".
            String strdate = date != null ? new SimpleDateFormat("yyyy-MM-dd").format(date) : vCard.getBirthday().getPartialDate().toISO8601(true);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, strdate)
                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                    .build());
        }
        if (vCard.getAnniversary() != null) {
            Date date = vCard.getAnniversary().getDate();
            String strdate = date != null ? new SimpleDateFormat("yyyy-MM-dd").format(date) : vCard.getAnniversary().getPartialDate().toISO8601(true);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Event.DATA, strdate)
                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                    .build());
        }

        // At most one photo is written per contact.
        byte data[] = getPhoto(vCard);
        if (data != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, data)
                    .build());

        }

        return ops;
    }

    /**
     * Returns the bytes of the first PHOTO that carries inline data, or null when there is none.
     * Photos given only as a URL have no data and are passed over, so a card with a URL photo
     * followed by an embedded one yields the embedded one.
     */
    private byte[] getPhoto(VCard vCard) {
        byte data[] = null;
        List<Photo> photos = vCard.getPhotos();
        for (Photo p : photos) {
            data = p.getData();
            if (data != null)
                break;
        }
        return data;
    }

    /**
     * Imports contacts from the first sheet of an XLS or XLSX workbook in two phases: every row is
     * read and checked into the contacts list first, and only if the whole sheet passes is
     * anything written. Row 1 must be a header with index, Name and Number in columns 0 to 2,
     * compared case-insensitively, and may have Email, Birthday or Address in any of columns 3 to
     * 5.
     */
    private class ReadContactFromExcel extends AsyncTask<Void, Integer, Void> {
        ProgressDialog progressDialog;
        Uri uri;
        boolean errorOccured = false;

        /**
         * Set from the header row. Each flag works with the matching index field below, so a data
         * cell is read into a field only when its column holds that header.
         */
        boolean isEmailChecked = false;
        boolean isBirthdayChecked = false;
        boolean isAddressChecked = false;
        ArrayList<ImportContactPOJO> contacts = new ArrayList<>();
        /**
         * Column of each optional header, from 3 to 5. Each starts at 0, which no optional data
         * column uses, so a header that was never found matches no cell.
         */
        int emailIndex,
                birthdayIndex,
                addressIndex;


        public ReadContactFromExcel(Uri uri) {
            this.uri = uri;
            // The dialog is built and shown in the constructor, which runs on the thread that
            // creates the task, so the task must be created on the main thread; each call site in
            // this class does that.
            progressDialog = new ProgressDialog(SavedFiles.this, R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Restoring contacts...");
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                InputStream inputStream = getContentResolver().openInputStream(uri);
                int maxRow;
                // The format is chosen from the URI text. Only a URI containing ".xlsx" is read as
                // an XLSX workbook; anything else, including a content URI with no extension, is
                // parsed as an XLS file.
                if (uri.toString().contains(".xlsx")) {
                    XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
                    XSSFSheet sheet = workbook.getSheetAt(0);
                    Iterator<Row> rows = sheet.rowIterator();
                    // getLastRowNum is the zero-based index of the last row, so a header plus 10
                    // data rows gives 10, the same as the number of contacts to import.
                    maxRow = sheet.getLastRowNum();
                    // setMax changes the dialog, so the call is posted to the main thread from
                    // this background step.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMax(maxRow);
                        }
                    });
                    // Rows are numbered as the iterator returns them, starting at 1; rows never
                    // created in the sheet are not returned, so the first row returned is treated
                    // as the header.
                    int row_no = 1;
                    while (rows.hasNext()) {
                        XSSFRow row = (XSSFRow) rows.next();

                        if (row_no == 1) {
                            Iterator<Cell> cells = row.cellIterator();
                            // getLastCellNum is one past the last cell index, so 5 means the
                            // header ends at column 4. The flags set here only take effect
                            // together with an index field, which is set below only when a
                            // matching header is found.
                            isEmailChecked = row.getLastCellNum() == 5;
                            isBirthdayChecked = row.getLastCellNum() == 5;
                            isAddressChecked = row.getLastCellNum() == 5;
                            int column_no = 0;
                            while (cells.hasNext()) {

                                XSSFCell cell = (XSSFCell) cells.next();
                                if (column_no == 0) {
                                    // Column 0 overwrites the flag and columns 1 and 2 OR into it,
                                    // so any one wrong required header fails the file; "INDEX"
                                    // still passes because case is ignored.
                                    errorOccured = !cell.toString().equalsIgnoreCase("index");
                                } else if (column_no == 1) {
                                    errorOccured = errorOccured || !cell.toString().equalsIgnoreCase("Name");
                                } else if (column_no == 2) {
                                    errorOccured = errorOccured || !cell.toString().equalsIgnoreCase("Number");
                                } else if (column_no == 3) {
                                    // Columns 3 to 5 record where each optional header sits; an
                                    // unrecognized header is ignored, and the data in its column
                                    // is not read.
                                    if (cell.toString().equalsIgnoreCase("Email")) {
                                        isEmailChecked = true;
                                        emailIndex = 3;
                                    } else if (cell.toString().equalsIgnoreCase("Birthday")) {
                                        isBirthdayChecked = true;
                                        birthdayIndex = 3;
                                    } else if (cell.toString().equalsIgnoreCase("Address")) {
                                        isAddressChecked = true;
                                        addressIndex = 3;
                                    }
                                } else if (column_no == 4) {
                                    if (cell.toString().equalsIgnoreCase("Email")) {
                                        isEmailChecked = true;
                                        emailIndex = 4;
                                    } else if (cell.toString().equalsIgnoreCase("Birthday")) {
                                        isBirthdayChecked = true;
                                        birthdayIndex = 4;
                                    } else if (cell.toString().equalsIgnoreCase("Address")) {
                                        isAddressChecked = true;
                                        addressIndex = 4;
                                    }
                                } else if (column_no == 5) {
                                    if (cell.toString().equalsIgnoreCase("Email")) {
                                        isEmailChecked = true;
                                        emailIndex = 5;
                                    } else if (cell.toString().equalsIgnoreCase("Birthday")) {
                                        isBirthdayChecked = true;
                                        birthdayIndex = 5;
                                    } else if (cell.toString().equalsIgnoreCase("Address")) {
                                        isAddressChecked = true;
                                        addressIndex = 5;
                                    }
                                }

                                column_no++;
                            }

                            // A bad header stops reading at once; with errorOccured set, nothing
                            // is imported.
                            if (errorOccured) break;

                        } else {

                            Iterator<Cell> cells = row.cellIterator();
                            Log.e("lastColumn", "" + row.getLastCellNum());

                            // Every field starts empty, so a missing cell gives an empty value,
                            // not null.
                            String sno = "",
                                    name = "",
                                    number = "",
                                    email = "",
                                    birthday = "",
                                    address = "";


                            // column_no counts cells as cellIterator returns them, and cells never
                            // created in the row are not returned, so positions follow the cells
                            // that are present.
                            int column_no = 0;
                            while (cells.hasNext()) {

                                XSSFCell cell = (XSSFCell) cells.next();
                                if (column_no == 0) {
                                    // A numeric cell prints as text such as "12.0"; cutting at the
                                    // dot gives "12", which parseInt below accepts.
                                    sno = cell.toString();
                                    if (sno.contains(".0"))
                                        sno = sno.substring(0, sno.indexOf("."));
                                    Log.e("read_data_name", "readExcelFileFromAssets_sno: " + sno);
                                } else if (column_no == 1) {
                                    name = cell.toString();
                                    if (number.contains(".0"))
                                        number = number.substring(0, number.indexOf("."));
                                    Log.e("read_data_name", "readExcelFileFromAssets_name: " + name);
                                } else if (column_no == 2) {
                                    // A numeric cell is written out whole: 5551234567 gives
                                    // "5551234567", not "5.551234567E9". Everything from the first
                                    // dot onward is then dropped.
                                    number = cell.getCellType() == CellType.NUMERIC ? NumberToTextConverter.toText(cell.getNumericCellValue()) : cell.toString();
                                    if (number.contains("."))
                                        number = number.substring(0, number.indexOf("."));
                                    Log.e("read_data_number", "readExcelFileFromAssets_number: " + number);
                                } else if (column_no == 3) {
                                    // The first optional field whose flag and index both match
                                    // this column takes the cell.
                                    if (isEmailChecked && emailIndex == 3)
                                        email = cell.toString();
                                    else if (isBirthdayChecked && birthdayIndex == 3)
                                        birthday = cell.toString();
                                    else if (isAddressChecked && addressIndex == 3)
                                        address = cell.toString();

                                } else if (column_no == 4) {
                                    if (isEmailChecked && emailIndex == 4)
                                        email = cell.toString();
                                    else if (isBirthdayChecked && birthdayIndex == 4)
                                        birthday = cell.toString();
                                    else if (isAddressChecked && addressIndex == 4)
                                        address = cell.toString();
                                } else if (column_no == 5) {
                                    if (isEmailChecked && emailIndex == 5)
                                        email = cell.toString();
                                    else if (isBirthdayChecked && birthdayIndex == 5)
                                        birthday = cell.toString();
                                    else if (isAddressChecked && addressIndex == 5)
                                        address = cell.toString();
                                }

                                column_no++;
                            }
                            // A row that is present but has no index or name aborts the whole
                            // sheet, so every contact in it is left unimported.
                            if (TextUtils.isEmpty(sno) || TextUtils.isEmpty(name)) {
                                errorOccured = true;
                                break;
                            } else {
                                // Integer.parseInt throws for an index such as "A1", and the outer
                                // catch then marks the task as failed.
                                contacts.add(new ImportContactPOJO(
                                        Integer.parseInt(sno),
                                        name,
                                        getNumbers(number),
                                        getEmails(email),
                                        getAddresses(address),
                                        birthday
                                ));
                            }
                        }

                        // While rows are read, progress is held at 0; the bar only moves during
                        // the import phase below.
                        publishProgress(0, maxRow);

                        row_no++;
                    }
                    workbook.close();
                } else {

                    // The XLS path wraps the stream in a POIFS file system, the OLE2 container
                    // that XLS workbooks are stored in, before opening the workbook.
                    POIFSFileSystem myFileSystem = new POIFSFileSystem(inputStream);
                    HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);
                    HSSFSheet sheet = myWorkBook.getSheetAt(0);
                    Iterator<Row> rows = sheet.rowIterator();

                    Log.e("lastRow", "" + sheet.getLastRowNum());
                    maxRow = sheet.getLastRowNum();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMax(maxRow);
                        }
                    });

                    int row_no = 1;
                    while (rows.hasNext()) {
                        HSSFRow row = (HSSFRow) rows.next();

                        // The same header check as in the XLSX branch, run on HSSF rows.
                        if (row_no == 1) {
                            Iterator<Cell> cells = row.cellIterator();
                            isEmailChecked = row.getLastCellNum() == 5;
                            isBirthdayChecked = row.getLastCellNum() == 5;
                            isAddressChecked = row.getLastCellNum() == 5;
                            int column_no = 0;
                            while (cells.hasNext()) {

                                HSSFCell cell = (HSSFCell) cells.next();
                                if (column_no == 0) {
                                    errorOccured = !cell.toString().equalsIgnoreCase("index");
                                } else if (column_no == 1) {
                                    errorOccured = errorOccured || !cell.toString().equalsIgnoreCase("Name");
                                } else if (column_no == 2) {
                                    errorOccured = errorOccured || !cell.toString().equalsIgnoreCase("Number");
                                } else if (column_no == 3) {
                                    if (cell.toString().equalsIgnoreCase("Email")) {
                                        isEmailChecked = true;
                                        emailIndex = 3;
                                    } else if (cell.toString().equalsIgnoreCase("Birthday")) {
                                        isBirthdayChecked = true;
                                        birthdayIndex = 3;
                                    } else if (cell.toString().equalsIgnoreCase("Address")) {
                                        isAddressChecked = true;
                                        addressIndex = 3;
                                    }
                                } else if (column_no == 4) {
                                    if (cell.toString().equalsIgnoreCase("Email")) {
                                        isEmailChecked = true;
                                        emailIndex = 4;
                                    } else if (cell.toString().equalsIgnoreCase("Birthday")) {
                                        isBirthdayChecked = true;
                                        birthdayIndex = 4;
                                    } else if (cell.toString().equalsIgnoreCase("Address")) {
                                        isAddressChecked = true;
                                        addressIndex = 4;
                                    }
                                } else if (column_no == 5) {
                                    if (cell.toString().equalsIgnoreCase("Email")) {
                                        isEmailChecked = true;
                                        emailIndex = 5;
                                    } else if (cell.toString().equalsIgnoreCase("Birthday")) {
                                        isBirthdayChecked = true;
                                        birthdayIndex = 5;
                                    } else if (cell.toString().equalsIgnoreCase("Address")) {
                                        isAddressChecked = true;
                                        addressIndex = 5;
                                    }
                                }

                                column_no++;
                            }

                            if (errorOccured) break;

                        } else {

                            // The same per-cell reading as in the XLSX branch, run on HSSF cells.
                            Iterator<Cell> cells = row.cellIterator();
                            Log.e("lastColumn", "" + row.getLastCellNum());


                            String sno = "",
                                    name = "",
                                    number = "",
                                    email = "",
                                    birthday = "",
                                    address = "";


                            int column_no = 0;
                            while (cells.hasNext()) {

                                HSSFCell cell = (HSSFCell) cells.next();
                                if (column_no == 0) {
                                    sno = cell.toString();
                                    if (sno.contains(".0"))
                                        sno = sno.substring(0, sno.indexOf("."));
                                    Log.e("read_data_name", "readExcelFileFromAssets_sno: " + sno);
                                } else if (column_no == 1) {
                                    name = cell.toString();
                                    Log.e("read_data_name", "readExcelFileFromAssets_name: " + name);
                                } else if (column_no == 2) {
                                    // Converted the same way as column 2 of the XLSX branch, so a
                                    // whole-number phone cell is not written in exponent form.
                                    number = cell.getCellType() == CellType.NUMERIC ? NumberToTextConverter.toText(cell.getNumericCellValue()) : cell.toString();
                                    if (number.contains("."))
                                        number = number.substring(0, number.indexOf("."));
                                    Log.e("read_data_name", "readExcelFileFromAssets_number: " + number);
                                } else if (column_no == 3) {
                                    if (isEmailChecked && emailIndex == 3)
                                        email = cell.toString();
                                    else if (isBirthdayChecked && birthdayIndex == 3)
                                        birthday = cell.toString();
                                    else if (isAddressChecked && addressIndex == 3)
                                        address = cell.toString();

                                } else if (column_no == 4) {
                                    if (isEmailChecked && emailIndex == 4)
                                        email = cell.toString();
                                    else if (isBirthdayChecked && birthdayIndex == 4)
                                        birthday = cell.toString();
                                    else if (isAddressChecked && addressIndex == 4)
                                        address = cell.toString();
                                } else if (column_no == 5) {
                                    if (isEmailChecked && emailIndex == 5)
                                        email = cell.toString();
                                    else if (isBirthdayChecked && birthdayIndex == 5)
                                        birthday = cell.toString();
                                    else if (isAddressChecked && addressIndex == 5)
                                        address = cell.toString();
                                }

                                column_no++;
                            }
                            // The same abort rule applies: a present row with an empty index or
                            // name fails the whole file before anything is written.
                            if (TextUtils.isEmpty(sno) || TextUtils.isEmpty(name)) {
                                errorOccured = true;
                                break;
                            } else {
                                contacts.add(new ImportContactPOJO(
                                        Integer.parseInt(sno),
                                        name,
                                        getNumbers(number),
                                        getEmails(email),
                                        getAddresses(address),
                                        birthday
                                ));
                            }
                        }

                        publishProgress(0, maxRow);

                        row_no++;
                    }
                    myWorkBook.close();
                }
                inputStream.close();

                // Writing starts only after every row has passed, so a bad row anywhere leaves the
                // contacts untouched. Each contact is its own batch, and importContact logs its
                // own failures, so a failing contact does not stop the loop.
                if (!errorOccured) {
                    for (int i = 0; i < contacts.size(); i++) {
                        ImportContactPOJO contact = contacts.get(i);
                        importContact(contact);
                        // Progress is i + 1 against maxRow, so with 10 contacts the bar ends at 10
                        // of 10.
                        publishProgress(i + 1, maxRow);
                    }
                }

            } catch (Exception e) {
                // Any exception in opening, parsing or writing lands here, whether from an index
                // that cannot be parsed, a missing sheet or an unreadable stream; contacts already
                // written before it stay in place.
                errorOccured = true;
                Log.e("doInBackground", "doInBackground: " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[1], the max, is sent along but only values[0] is used.
            int progress = values[0];
            progressDialog.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A bad header, a bad row and a thrown exception all lead to the same toast.
            if (errorOccured) {
                Toast.makeText(SavedFiles.this, "Can't parse this file!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            } else {
                // The same delayed finish as the vCard task: after 500 ms, a sync is requested,
                // the first account model's count is refreshed and the dialog closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSync();
                        App.accountModels.get(0).setCount(SavedFiles.getContactCount(SavedFiles.this, null, null));
                        SavedFiles.this.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(SavedFiles.this, "Contacts imported Successfully!", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }, 500);
            }
        }
    }

    private ArrayList<String> getEmails(String email) {
        ArrayList<String> emails = new ArrayList<>();
        if (!TextUtils.isEmpty(email))
            emails = new ArrayList<String>(Arrays.asList(email.split(",")));
        return emails;
    }

    /**
     * Splits a number cell on commas; an empty cell or a lone "-" means no numbers. "111,222"
     * gives two numbers, and each becomes its own phone row.
     */
    private ArrayList<String> getNumbers(String number) {
        ArrayList<String> numbers = new ArrayList<>();
        if (!TextUtils.isEmpty(number) && !number.equals("-"))
            numbers = new ArrayList<String>(Arrays.asList(number.split(",")));
        return numbers;
    }

    /**
     * The same rule as getNumbers, applied to the address cell.
     */
    private ArrayList<String> getAddresses(String address) {
        ArrayList<String> addresses = new ArrayList<>();
        if (!TextUtils.isEmpty(address) && !address.equals("-"))
            addresses = new ArrayList<String>(Arrays.asList(address.split(",")));
        return addresses;
    }

    /**
     * Writes one parsed sheet row as a local raw contact, with a name row, one row per email, one
     * row per number and a birthday event if one was given. The birthday text is stored exactly as
     * read from the cell, with none of the date conversion that parseVCard does.
     */
    private void importContact(ImportContactPOJO contact) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This is always 0 because the list is empty. The name row below uses the literal 0 and
        // the other rows use this variable, and both point back at the raw contact insert.
        int rawContactInsertIndex = ops.size();
        // Building an operation does not contact the provider, so this catch covers only builder
        // errors; a rejection by the provider surfaces later from applyBatch.
        try {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
        } catch (Exception e) {
            Log.e("Add", "could not find account_type null");
            return;
        }
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                .build());

        for (int i = 0; i < contact.getEmails().size(); i++) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, contact.getEmails().get(i))
                    .build());
        }

        for (int i = 0; i < contact.getNumbers().size(); i++) {

            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getNumbers().get(i))
                    .build());
        }
        // An empty birthday cell adds no event row.
        if (!TextUtils.isEmpty(contact.getBdate()))
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Event.DATA1, contact.getBdate())
                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                    .build());

        // Errors are logged and not rethrown, so one rejected contact does not stop the import
        // loop.
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.e("getContentResolver()", e.getMessage() + " error");
        } catch (OperationApplicationException e) {
            Log.e("getContentResolver()", e.toString() + " error");
        } catch (Exception e) {
            Log.e("getContentResolver()", e.toString() + " error");
        }

    }


    /**
     * When the screen was launched with finish set, back opens ExlContactList and closes this
     * screen, with no interstitial. Otherwise the normal back action runs first, and then a loaded
     * interstitial, if there is one, is shown.
     */
    @Override
    public void onBackPressed() {
        if (finish) {
            startActivity(new Intent(SavedFiles.this, ExlContactList.class));
            finish();
        } else {
            super.onBackPressed();
            showInterstitialAd();
        }
    }
}
