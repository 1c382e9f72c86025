/*
 * Reads and sets the brightness override of one Activity window, leaving the system brightness
 * setting untouched.
 */
package com.cytedex.comic.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class BrightnessHelper {

    public static void setScreenBrightness(float brightness, Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Values run from 0 to 1; a negative value drops the override and the window follows the
        // system brightness.
        layoutParams.screenBrightness = brightness;
        window.setAttributes(layoutParams);
    }

    public static float getScreenBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        return layoutParams.screenBrightness;
    }
}
