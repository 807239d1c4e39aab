/*
 * Shows a two-choice import dialog and reports the choice to ImportListener as a number. The view
 * with id excel sends 0 and the view with id vcf sends 1, and then the dialog closes. The window
 * gets a transparent background and an 80% dim behind it. A back press or a tap outside closes the
 * dialog without calling the listener.
 */
package com.zenravio.exclmail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.zenravio.exclmail.R;

public class ImportDialog {

    Dialog dialog;
    Context context;
    ImportListener listener;

    public ImportDialog(Context context, ImportListener importListener) {
        this.context = context;
        this.listener = importListener;
        dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(R.layout.custom_import_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final View excel = dialog.findViewById(R.id.excel);
        final View vcf = dialog.findViewById(R.id.vcf);
        excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so it must be set. It runs before
                // dismiss, while the dialog is still showing.
                listener.onImportClicked(0);
                dismiss();
            }
        });
        vcf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImportClicked(1);
                dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public interface ImportListener {
        void onImportClicked(int value);
    }
}
