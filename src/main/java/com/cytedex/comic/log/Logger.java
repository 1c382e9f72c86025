/*
 * Sends debug and warn messages to android.util.Log when isEnabled allows. At class load a static
 * block tries once to read logger.json from external storage into a LoggerConfig; any failure
 * leaves config null, and isEnabled then uses the static enabled field.
 */
package com.cytedex.comic.log;

import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.cytedex.comic.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Logger {
    private static LoggerConfig config;
    public static boolean enabled = true; // static config
    static {
        FileInputStream inputStream = null;
        try {
            final File sdCard = Environment.getExternalStorageDirectory();
            final File configFile = new File(sdCard, "logger.json");
            inputStream = new FileInputStream(configFile);
            if (configFile.exists() && configFile.canRead()) {
                final String content = CommonUtils.readStream(inputStream);
                config = new Gson().fromJson(content, LoggerConfig.class);
            }
        } catch (FileNotFoundException e) {

        } catch (Exception e) {

        } finally {
            CommonUtils.closeQuietly(inputStream);
        }
    }

    private static String formatMessage(final String message, final Object[] objects) {
        StringBuffer msgBuffer = new StringBuffer();

        if (objects != null) {
            try {
                // Example: message "page %d" with objects {3} gives "page 3"; a mismatched pattern
                // throws, the stack trace is printed and the raw message is used instead.
                msgBuffer.append(String.format(message, objects));
            } catch (Exception e) {
                e.printStackTrace();
                msgBuffer.append(message);
            }
        } else {
            msgBuffer.append(message);
        }

        return msgBuffer.toString();
    }

    public static void debug(final String tag, final String message, final Object... objects) {

        if (isEnabled()) {
            Log.d(tag, formatMessage(message, objects));
        }
    }

    public static boolean isEnabled() {
        // The file can only switch logging on: with {"a": false}, config.enabled is false, so the
        // result falls back to enabled, which starts true.
        if (config != null && config.enabled) {
            return true;
        } else {
            return enabled;
        }
    }


    public static void warn(final String tag, final String message, final Object... objects) {
        if (isEnabled()) {
            Log.w(tag, formatMessage(message, objects));
        }
    }
}
