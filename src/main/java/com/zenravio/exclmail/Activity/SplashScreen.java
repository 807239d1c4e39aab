/*
 * Holds a splash screen for at least three seconds while the device's contact accounts load in the
 * background into the shared App.accountModels list. Two delayed tasks are posted: after 150 ms
 * the loading task starts, and after 3000 ms a timer fires. The timer and the task's onPostExecute
 * each check oneDone, and whichever runs second leaves: it opens ExlContactList when shouldForward
 * is set and closes the task otherwise. onResume re-checks the permission set chosen by SDK level;
 * if it is missing, it returns to PermissionAcitivity and drops the pending callbacks.
 */
package com.zenravio.exclmail.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;

import androidx.appcompat.app.AppCompatActivity;

import com.zenravio.exclmail.App;
import com.zenravio.exclmail.R;
import com.zenravio.exclmail.model.AccountModel;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashScreen extends AppCompatActivity {

    /**
     * Built on the main thread, so posted runnables run there, the same thread as onPostExecute;
     * oneDone therefore needs no locking.
     */
    Handler handler = new Handler();
    /**
     * False only from onPause until the next onStop or onResume. A finish that lands while the
     * screen is covered but still started closes the app instead of opening the list.
     */
    boolean shouldForward = true;
    /**
     * Set by whichever of the timer and the load finishes first; the second one sees it and moves
     * on.
     */
    boolean oneDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new getAccountsAndCount().execute();
            }
        }, 150);

        // Leaves the splash once both the delay and the account loading are done
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If loading ends after 1 s, onPostExecute sets oneDone and this timer leaves at 3
                // s. If loading takes 5 s, this timer only sets oneDone, and onPostExecute leaves
                // at 5 s.
                if (oneDone) {
                    if (shouldForward) {

                        Intent intent = new Intent(SplashScreen.this, ExlContactList.class);
                        startActivity(intent);
                        finish();

                    } else {
                        finishAffinity();
                    }
                } else {
                    oneDone = true;
                }
            }
        }, 3000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        shouldForward = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shouldForward = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        shouldForward = true;
        // Checked on every resume, so permissions revoked while the app was in the background send
        // the user back to PermissionAcitivity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (!EasyPermissions.hasPermissions(this, PermissionAcitivity.Permissionstring30)) {

                Intent intent = new Intent(this, PermissionAcitivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // The delayed load and forward would otherwise still open the list over the gate.
                handler.removeCallbacksAndMessages(null);
                finish();

            }
        } else {
            if (!EasyPermissions.hasPermissions(this, PermissionAcitivity.Permissionstring29)) {

                Intent intent = new Intent(this, PermissionAcitivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                handler.removeCallbacksAndMessages(null);
                finish();

            }
        }
    }

    private class getAccountsAndCount extends AsyncTask<Void, Void, Void> {

        Cursor cursor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so each run rebuilds the list from
            // empty.
            App.accountModels.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            cursor = null;
            try {
                // Queries the Data table, which has one row per stored item, so the same account
                // comes back many times. The contains check below keeps one entry per account,
                // relying on AccountModel equality.
                cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String accountName = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                        String accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                        // Rows without an account, such as local device contacts, are counted
                        // only under "All".
                        if (accountName == null || accountType == null) continue;
                        AccountModel accountModel = new AccountModel(accountName, accountType, 0);
                        if (!(App.accountModels.contains(accountModel))) {
                            // The count query runs only for the first row of each account.
                            accountModel.setCount(getContactCount(accountName, accountType));
                            // Labels are picked by substring in this order. "sim2" must be tested
                            // before "sim", because every "sim2" name also contains "sim".
                            if (accountName.contains("phone") || accountType.contains("xiaomi") || accountType.contains("vivo") || accountName.contains("vivo")) {
                                accountModel.setDisplayName("Phone");
                            } else if (accountName.contains("sim2")) {
                                accountModel.setDisplayName("Sim 2");
                            } else if (accountName.contains("sim")) {
                                accountModel.setDisplayName("Sim 1");
                            } else if (accountType.contains("google")) {
                                accountModel.setDisplayName("Google (" + accountName + ")");
                            } else {
                                accountModel.setDisplayName(accountName);
                            }
                            App.accountModels.add(accountModel);
                        }
                    }
                }
            } catch (Exception exception) {
            } finally {
                // Runs even when the query throws, so the list always starts with an "All" entry
                // whose count has no account filter.
                if (cursor != null) cursor.close();
                int count = getContactCount(null, null);
                AccountModel accountModel = new AccountModel("All", "All", count, null, null);
                accountModel.setDisplayName("All");
                App.accountModels.add(0, accountModel);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            if (oneDone) {
                if (shouldForward) {
                    Intent intent = new Intent(SplashScreen.this, ExlContactList.class);
                    startActivity(intent);
                    finish();

                } else {
                    finishAffinity();
                }
            } else {
                oneDone = true;
            }
        }
    }

    /**
     * Counts the matching rows of the Data table, and a null accountType removes the filter so
     * every row is counted. Any failure, including a null cursor, gives 0.
     */
    private int getContactCount(String accountName, String accountType) {
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;
        int count = 0;
        if (accountType != null) {
            selection = ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ?";
            selectionArgs = new String[]{accountType, accountName};
        }
        try {
            cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID}, selection, selectionArgs, null);
            cursor.moveToFirst();
            count = cursor.getCount();
            return count;
        } catch (Exception exception) {
            return count;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
