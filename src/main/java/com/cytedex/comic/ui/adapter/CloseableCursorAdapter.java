/*
 * Binds cursor rows to a layout that may hold a text1 view and a closeButton, and reports close
 * clicks with the row's text to an OnCloseListener. bindView replaces SimpleCursorAdapter's own
 * binding, so only those two view ids are accepted.
 */
package com.cytedex.comic.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

public class CloseableCursorAdapter extends SimpleCursorAdapter {

    OnCloseListener listener;

    public CloseableCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, OnCloseListener l) {
        super(context, layout, c, from, to, flags);
        this.listener = l;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int count = mTo.length;
        final int[] from = mFrom;
        final int[] to = mTo;

        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            if (v != null) {
                // Every target view reads the first mapped column, mFrom[0], and a null value
                // becomes an empty string.
                String text = cursor.getString(from[0]);
                if (text == null) {
                    text = "";
                }

                final int id = v.getId();

                    if (id == android.R.id.text1) {
                    setViewText((TextView) v, text);
                } else if (id == android.R.id.closeButton) {
                    // The text is stored as a tag and read back at click time, so a recycled view
                    // reports the row it currently shows.
                    v.setTag(text);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // listener may be null, and then the button does nothing.
                            if (listener != null) {
                                listener.onClose((String) v.getTag(), CloseableCursorAdapter.this);
                            }
                        }
                    });
                } else {
                    // Any other target id in the layout throws when the row is bound.
                    throw new IllegalStateException(v.getClass().getName() + " is not a "
                            + " view that can be bounds by this SimpleCursorAdapter");
                }
            }
        }
    }

    public interface OnCloseListener {
        public void onClose(String text, SimpleCursorAdapter adapter);
    }
}
