/*
 * Reuses the input dialog to show the current download path read-only and, on confirm, asks the
 * system folder picker for a new one. Because the positive button is replaced, the result no
 * longer comes from the inherited onClick. A picked folder returns through the activity's
 * onActivityResult under the dialog's request code, and a missing picker is reported through the
 * activity's BundleCallback with a null bundle.
 */
package com.cytedex.comic.ui.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.cytedex.anime.R;
import com.cytedex.comic.common.BundleCallback;

public class DownloadPathDialogFragment extends InputDialogFragment {
    public static DownloadPathDialogFragment newInstance(int title, String defValue, int requestCode) {
        DownloadPathDialogFragment fragment = new DownloadPathDialogFragment();
        fragment.setArguments(createArguments(title, defValue, requestCode));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // Editing is off because the path is chosen through the picker, not typed.
        this.editText.setEnabled(false);
        // Set on the built dialog before it is shown, this replaces the label and listener that
        // the builder gave the positive button.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int requestCode = DownloadPathDialogFragment.this.getArguments().getInt("cookacg.intent.extra.EXTRA_DIALOG_REQUEST_CODE");
                // The document-tree picker needs Android 5.0 (API 21); older versions only get a
                // toast saying the path can't be changed yet.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // Started from the activity, so the result reaches the activity's
                        // onActivityResult rather than this fragment.
                        DownloadPathDialogFragment.this.getActivity().startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), requestCode);
                        return;
                    } catch (ActivityNotFoundException e) {
                        ((BundleCallback) DownloadPathDialogFragment.this.getActivity()).onResult(requestCode, null);
                        return;
                    }
                }
                Toast.makeText(DownloadPathDialogFragment.this.getActivity(), "暂时不支持5.0以下机型修改下载路径，我正在努力写代码中", Toast.LENGTH_SHORT).show();
            }
        });
        return dialog;
    }
}
