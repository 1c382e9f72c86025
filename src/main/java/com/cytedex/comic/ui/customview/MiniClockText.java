/*
 * Clock label that schedules its own refresh on the view's handler. Attaching runs the ticker
 * once; each run formats the current time and reposts itself for the next whole second of uptime.
 * Detaching removes the pending post, and the attached flag keeps repeated attach or detach calls
 * from starting or cancelling it twice.
 */
package com.cytedex.comic.ui.customview;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Text view that shows the current time, refreshed every second while attached
 */
public class MiniClockText extends TextView {

    /**
     * Pattern for DateFormat.format: hours on the 24-hour clock and minutes, for example 09:05.
     */
    public static final CharSequence TIME_FORMAT = "HH:mm";
    private Calendar calendar;

    private boolean attached = false;
    private Runnable ticker = new Runnable() {
        public void run() {
            calendar.setTimeInMillis(System.currentTimeMillis());
            setText(DateFormat.format(TIME_FORMAT, calendar));

            long now = SystemClock.uptimeMillis();
            // Rounds up to the next second boundary: at uptime 12345 ms, next is 12345 + (1000 -
            // 345) = 13000.
            long next = now + (1000 - now % 1000);

            getHandler().postAtTime(ticker, next);
        }
    };

    public MiniClockText(Context context) {
        this(context, null);
    }

    public MiniClockText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniClockText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensureCalendar();
    }

    private void ensureCalendar()
    {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
            ticker.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            getHandler().removeCallbacks(ticker);
            attached = false;
        }
    }
}
