/*
 * Empty FileProvider subclass that takes all of its behaviour from the support library class.
 */
package com.cytedex.comic.provider;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
