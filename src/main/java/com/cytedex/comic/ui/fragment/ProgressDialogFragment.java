/*
 * Shows a progress dialog with no title that the user cannot cancel. Its indeterminate spinner is
 * tinted from a theme attribute, and its text follows messages posted on the event bus. The
 * subscription and the view bindings are made in onCreateView and both released in onDestroyView,
 * so text updates stop once the view is gone.
 */
package com.cytedex.comic.ui.fragment;

import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cytedex.anime.R;
import com.cytedex.comic.event.Event;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.util.CommonUtils;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ProgressDialogFragment extends DialogFragment {

    @BindView(R.id.f_)
    ProgressBar mProgressBar;
    @BindView(R.id.fa)
    TextView mTextView;
    private Unbinder unbinder;
    private CompositeSubscription subscription;

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bd, container, false);
        unbinder = ButterKnife.bind(this, view);
        // requestWindowFeature has to run before the dialog's content is set, and for a
        // DialogFragment onCreateView comes early enough.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // The value is passed on to ContextCompat.getColor, so it is used as a color resource id,
        // not as a color.
        int colorAccent = CommonUtils.resolveThemeAttr(getActivity(), R.attr.cv);
        mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), colorAccent),
                PorterDuff.Mode.SRC_ATOP);
        subscription = new CompositeSubscription();
        // Shows the progress message posted on event 101
        subscription.add(EventBus.getInstance().observe(101).subscribe(new Action1<Event>() {
            @Override
            public void call(Event value) {
                // The event's first argument has to be a String for this cast.
                mTextView.setText((String) value.getFirstArg());
            }
        }));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before unbind stops the event callback from writing to mTextView after it
        // has been nulled.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
        unbinder.unbind();
    }
}
