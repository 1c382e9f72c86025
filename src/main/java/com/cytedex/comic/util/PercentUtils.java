/*
 * Small string helpers: locale-aware formatting, a page fraction such as 3/10, picking one piece
 * of a split string, and an emptiness check over several strings.
 */
package com.cytedex.comic.util;

import java.util.Locale;

public class PercentUtils {

    public static String formatFraction(int page, int total) {
        return formatString("%d/%d", page, total);
    }

    public static String getSplitPart(String data, String pattern, int index) {
        String result = null;
        if (data != null) {
            // split takes a regular expression and drops trailing empty pieces; with "a-b-c",
            // pattern "-" and index -1, index becomes 2 and the result is "c", while index 5 gives
            // null.
            String[] title = data.split(pattern);
            // Negative indexes count from the end
            if (index < 0) {
                index += title.length;
            }
            if (index < title.length && index >= 0) {
                result = title[index];
            }
        }
        return result;
    }

    public static String formatString(String pattern, Object... args) {
        return String.format(Locale.getDefault(), pattern, args);
    }

    public static boolean isAnyEmpty(String... args) {
        boolean any = false;
        for (String arg : args) {
            if (arg == null || arg.isEmpty()) {
                any = true;
                break;
            }
        }
        return any;
    }
}
