/*
 * Wraps a platform Dialog that shows a list of accounts. The constructor builds the whole window
 * once: it inflates the layout, makes the background transparent with an 80% dim behind it, and
 * binds an AccountAdapter to the RecyclerView using the caller's AccountCallback, so the adapter
 * reports choices straight to the caller. A tap on the parent view, a back press or a tap outside
 * closes the dialog. show, dismiss and isShowing all forward to that one Dialog.
 */
package com.zenravio.exclmail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenravio.exclmail.DebouncedOnClickListener;
import com.zenravio.exclmail.R;
import com.zenravio.exclmail.adpater.AccountAdapter;
import com.zenravio.exclmail.interfaces.AccountCallback;

public class AccountDialog {

    Context context;
    Dialog dialog;
    WindowManager.LayoutParams lp;
    AccountCallback listener;
    View parent;
    RecyclerView recyclerView;
    int height;
    AccountAdapter adapter;

    public AccountDialog(Context context, AccountCallback listiner,int height) {
        this.context = context;
        this.listener=listiner;
        this.height = height;
        dialog = new Dialog(context, R.style.AlertDialogCustom);
        // The dialog can be cancelled by a back press or a tap outside the window, as well as by
        // the parent-view tap set up below.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(R.layout.custom_account_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        recyclerView = dialog.findViewById(R.id.recyclerView);
        parent = dialog.findViewById(R.id.parent);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the same callback, so the adapter reports which account was picked, not
        // this class.
        adapter = new AccountAdapter(context, listiner);
        recyclerView.setAdapter(adapter);
        parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                dismiss();
            }
        });
    }

    public void show(int height) {
        dialog.show();
    }



    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
