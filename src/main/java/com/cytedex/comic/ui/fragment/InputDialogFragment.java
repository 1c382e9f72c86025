/*
 * A text-input dialog whose title, preset text and request code come from the argument bundle
 * built by createArguments. onCreateDialog fills the field from those arguments. The confirm
 * button sends the entered text back in a Bundle to a BundleCallback together with the request
 * code. Subclasses create their instances with the same argument keys.
 */
package com.cytedex.comic.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.cytedex.anime.R;
import com.cytedex.comic.common.BundleCallback;

public class InputDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    protected EditText editText;

    protected static Bundle createArguments(int title, String defValue, int requestCode) {
        Bundle arguments = new Bundle();
        arguments.putInt("cookacg.intent.extra.EXTRA_DIALOG_TITLE", title);
        arguments.putString("cookacg.intent.extra.EXTRA_DIALOG_CONTENT", defValue);
        arguments.putInt("cookacg.intent.extra.EXTRA_DIALOG_REQUEST_CODE", requestCode);
        return arguments;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int requestCode = getArguments().getInt("cookacg.intent.extra.EXTRA_DIALOG_REQUEST_CODE");
        // The target fragment, if one was set, gets the result; otherwise the host activity does.
        // Whichever it is must implement BundleCallback or the cast fails.
        BundleCallback callback = (BundleCallback) (getTargetFragment() != null ? getTargetFragment() : getActivity());
        Bundle result = new Bundle();
        result.putString("cookacg.intent.extra.EXTRA_DIALOG_RESULT_VALUE", this.editText.getText().toString());
        callback.onResult(requestCode, result);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.bc, null);
        this.editText = (EditText) ButterKnife.findById(layout, R.id.f9);
        this.editText.setText(getArguments().getString("cookacg.intent.extra.EXTRA_DIALOG_CONTENT"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Only a positive button is added, and it routes back to this class's onClick.
        builder.setTitle(getArguments().getInt("cookacg.intent.extra.EXTRA_DIALOG_TITLE")).setView(layout).setPositiveButton("确定", this);
        return builder.create();
    }
}
