/*
 * Callback that receives an integer result code and a Bundle of data.
 */
package com.cytedex.comic.common;

import android.os.Bundle;

public interface BundleCallback {
    void onResult(int code, Bundle data);
}
