package com.baidu.mobads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Baidu mobads banner view, under the name this app calls it by (ad service not
 * rebuilt, library not served): an empty view that never loads an ad, so its listener is never
 * called.
 */
public class c_2 extends RelativeLayout {

    private d_2 listener;

    public c_2(Context context, String adPlaceId) {
        super(context);
    }

    public void setListener(d_2 listener) {
        this.listener = listener;
    }

    /**
     * Releases the ad view.
     */
    public void a() {
        listener = null;
        removeAllViews();
    }
}
