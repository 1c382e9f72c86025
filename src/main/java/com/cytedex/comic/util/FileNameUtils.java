/*
 * Percent-decodes a URL string as UTF-8 and returns the input unchanged if decoding throws, such
 * as on a malformed escape.
 */
package com.cytedex.comic.util;

import java.net.URLDecoder;

public class FileNameUtils {

    public static String decode(String url) {
        String decodedUrl = url;
        try {
            decodedUrl = URLDecoder.decode(url, "utf-8");
        } catch (Exception e) {
            //ignore exception
        }
        return decodedUrl;
    }
}
