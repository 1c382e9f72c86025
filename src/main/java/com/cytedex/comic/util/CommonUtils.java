package com.cytedex.comic.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

import com.cytedex.comic.log.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * common util functions
 */
public class CommonUtils {
	
	/**
	 * Cache for getAndroidId; empty means not yet read, so an empty result is fetched again on
	 * each call.
	 */
	public static String androidId="";
	private static String placeholder="";
	
	/**
     * Returns the resource id that the theme attribute {@code id} points to. If the attribute does not exist,
     * this method will return 0;
     *
     * @param context context
     * @param id attribute in current context's theme
     * @return {@code id} in current theme
     */
    public static int resolveThemeAttr(Context context, int id) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(id, value, true);
        return value.resourceId;
    }
    
    /**
     * Reads ANDROID_ID once and caches it in the static field; a failed read leaves the cache
     * empty and is retried next time.
     */
    public static String getAndroidId(Context context){

    	if (TextUtils.isEmpty(androidId)) {
    		try {
    			androidId = Settings.Secure.getString(
    					context.getContentResolver(), Settings.Secure.ANDROID_ID);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}

    	return androidId;
    }

    /**
     * Takes the MD5 hex of id, reverses it and keeps the first 10 characters; context is unused
     * and id must not be null.
     */
    public static String getShortMd5(Context context, String id){
		Logger.debug("Utils", "id = %s",id);
		// getBytes uses the platform default charset, so non-ASCII ids hash differently if that
		// charset changes.
		String source=md5Hex(id.getBytes());
		String reverse=new StringBuffer(source).reverse().toString();
		// The 32-char hex string always has at least 10 characters; if MD5 were unavailable md5Hex
		// returns "" and this throws.
		return reverse.substring(0,10);
    }
    /**
     * Returns "" on any failure, including a package with no meta-data bundle, but null when the
     * key is absent.
     */
    public static String getMetaData(Context context,String packageName,String key){
		String value="";
    	try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return value;
    }
    /**
     * read input stream
     */
    public static String readStream(InputStream inputStream){
    	StringBuffer sb = new StringBuffer();
    	BufferedReader reader = null;
    	try {
			// Decodes with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (OutOfMemoryError e) {
			Logger.warn(CommonUtils.class.getSimpleName(), e.getMessage());
			// try to free memory after running out of it
			Runtime.getRuntime().gc();
			System.runFinalization();
		} catch (IOException e) {
			Logger.warn(CommonUtils.class.getSimpleName(), e.getMessage());
		} catch (Exception e) {
			Logger.warn(CommonUtils.class.getSimpleName(), e.getMessage());
		} finally {
			// Both the stream and its reader are always closed, even when reading fails.
			CommonUtils.closeQuietly(inputStream);
			CommonUtils.closeQuietly(reader);
		}
		return sb.toString();
    }
    
    /**
	 * Pops the part of the second string that follows the common prefix of both strings.
	 * 
	 * <pre>
	 * substringFrom(null, null) = null
	 * substringFrom("", "abc") = "abc" 
	 * substringFrom("abc", "") = ""
	 * substringFrom("", "") = ""
	 * substringFrom("abc", "abc") = ""
	 * substringFrom("abc", "xyz") = "xyz"
	 * </pre>
	 * 
	 * @param target
	 *            The target string to pop.
	 * @param parentPath
	 *            The parent path.
	 * @return popped string
	 */
    public static String substringFrom(String target, String parentPath) {
		// A null target returns parentPath unchanged; a null parentPath returns target.
		String substring = parentPath;
		if (target != null) {
			if (parentPath == null) {
				substring = target;
			} else {
				int i = indexOfDifference(target, parentPath);
				// -1 means the strings are equal, so nothing follows the common prefix.
				if (i == -1) {
					substring = "";
				} else {
					substring = parentPath.substring(i);
				}
			}
		}
		return substring;
	}
    
	/**
	 * Joins array strings
	 * 
	 * <pre>
	 * join(",",null) = ""
	 * join(",",new String[]{"a"}) = "a"
	 * join(",",new String[]{"a","b"}) = "a,b"
	 * join(",",new String[]{"a,b"}) = "a,b"
	 * </pre>
	 * 
	 * @param separator
	 *            String separators.
	 * @param strArray
	 *            String array for joining strings.
	 * @return joined string
	 */
	public static String join(String separator, String[] strArray) {
		// Example: join("-", {"a","b","c"}) appends the separator after every element but the
		// last, giving "a-b-c"; an empty array gives "".
		String res = "";
		if (strArray == null) {
			return res;
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < strArray.length; i++) {
				if (i == strArray.length - 1) {
					sb.append(strArray[i]);
				} else {
					sb.append(strArray[i]).append(separator);
				}
			}
			return new String(sb);
		}

	}
	
	/**
	 * MD5 digest as lower case hex
	 * @param bytes
	 * @return
	 */
	public static String md5Hex(byte[] bytes){
		StringBuffer sb=new StringBuffer();
		try {
			MessageDigest md=MessageDigest.getInstance("MD5");
			md.reset();
			md.update(bytes);
			byte[] digest=md.digest();
			for (int i = 0; i < digest.length; i++) {
				// Pads single-digit bytes with a leading zero, so 0x0a becomes "0a" and every byte
				// takes two characters.
				if (Integer.toHexString(0xFF&digest[i]).length()==1) {
					sb.append("0").append(Integer.toHexString(0xFF&digest[i]));
				}else {
					sb.append(Integer.toHexString(0xFF&digest[i]));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	public static void shareFile(Activity mContext, String title,
			String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		// NEW_TASK lets the chooser start in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(Intent.createChooser(intent, title));
	}
	
	/**
	 * Closes a possibly null stream and ignores every failure.
	 */
	public static final void closeQuietly(Closeable stream){
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Behaves like StringUtils.indexOfDifference(String, String)
	 * 
	 * <pre>
	 * StringUtils.indexOfDifference(null, null) = -1
	 * StringUtils.indexOfDifference("", "") = -1
	 * StringUtils.indexOfDifference("", "abc") = 0
	 * StringUtils.indexOfDifference("abc", "") = 0
	 * StringUtils.indexOfDifference("abc", "abc") = -1
	 * StringUtils.indexOfDifference("ab", "abxyz") = 2
	 * StringUtils.indexOfDifference("abcde", "abxyz") = 2
	 * StringUtils.indexOfDifference("abcde", "xyz") = 0
	 * </pre>
	 * 
	 * @param cs1
	 *            the first parent_path, may be <code>null</code>
	 * @param cs2
	 *            the second parent_path, may be <code>null</code>
	 * @return the index where cs1 and cs2 begin to differ; <code>-1</code> if
	 *         they are equal
	 */
	public static int indexOfDifference(String cs1, String cs2) {
		// Same reference, including both null, counts as equal.
		if (cs1 == cs2) {
			return -1;
		}
		if (cs1 == null || cs2 == null) {
			return 0;
		}
		int i;
		for (i = 0; i < cs1.length() && i < cs2.length(); ++i) {
			if (cs1.charAt(i) != cs2.charAt(i)) {
				break;
			}
		}
		// A prefix ending differs at the shorter length: ("ab", "abxyz") gives 2.
		if (i < cs2.length() || i < cs1.length()) {
			return i;
		}
		return -1;
	}
	
	/**
	 * Falls back to the package name when no Android id is available.
	 */
	public static String getDeviceKey(Context c) {
		String androidId = getAndroidId(c);
		if (TextUtils.isEmpty(androidId)) {
			androidId = c.getPackageName();
		}
		// A key of 16 or more characters is cut to its first 14; exactly 15 is kept whole.
		if (androidId.length() > 15) {
			androidId = androidId.substring(0, 14);
		}
		return androidId;
	}
	
	public static final boolean isPackageInstalled(Context c, String packageName) {
		PackageManager pm = c.getPackageManager();
		boolean installed = false;
		try {
			// Any lookup failure, including an unknown package, counts as not installed.
			installed = pm.getApplicationInfo(packageName,
					PackageManager.GET_ACTIVITIES) != null;
		} catch (Exception e) {
			installed = false;
			e.printStackTrace();
		}
		return installed;
	}
	
	/**
	 * Reads the channel from the UMENG_CHANNEL meta-data of this app's manifest.
	 */
	public static final String getChannel(Context c) {
		return getMetaData(c,c.getPackageName(),"UMENG_CHANNEL");
	}
	
	/**
	 * Failures to start the activity are only printed.
	 */
	public static final void openInBrowser(Context activity, String url) {
		if(TextUtils.isEmpty(url)) {
			Logger.warn("Utils", "openWithBrowser url can not be empty.");
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			// taobao.com links open in that app only when it is installed; otherwise the default
			// handler is used.
			if (url.contains("taobao.com")) {
				if (CommonUtils.isPackageInstalled(activity, "com.taobao.taobao")) {
					intent.setPackage("com.taobao.taobao");
				}
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * MD5 hex of the first signing certificate, or "" if the package cannot be found.
	 */
	public static String getSignature(Context c) {
		String sig = "";
		try {
			PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
			sig = md5Hex(info.signatures[0].toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sig;
	}
	
	public static final int getScreenWidth(Context c) {
		return c.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static final int getScreenHeight(Context c) {
		return c.getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Empty string when the package info cannot be read.
	 */
	public static String getVersionName(Context c) {
		String name = "";
		try {
			PackageInfo packInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			name = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	/**
	 * 0 when the package info cannot be read.
	 */
	public static int getVersionCode(Context c){
		int code = 0;
		try {
			PackageInfo packInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			code = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}
}
