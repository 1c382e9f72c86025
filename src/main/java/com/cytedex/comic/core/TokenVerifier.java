/*
 * Checks a token by splitting it, decoding its time part with Hashids and comparing its prefix
 * with this device's short MD5. Any exception leaves the result false.
 */
package com.cytedex.comic.core;

import android.content.Context;

import com.cytedex.comic.util.CommonUtils;

import org.hashids.Hashids;

/**
 * verify message token
 * 
 * Format:
 * token = {ShortMd5}{EncodedTime}
 * ShortMd5 = md5(deviceKey).reverse().substring(0,10)
 * EncodedTime = Hashids encoded time
 */
public class TokenVerifier {

	public static final boolean isValidToken(Context mContext,
			String tokenStr) {
		boolean valid = false;
		try {
			long nowTime = System.currentTimeMillis();
			// A token shorter than ten characters throws here and so counts as invalid.
			String md5str = tokenStr.substring(0, 10);
			String encryptionStr = tokenStr.substring(10, tokenStr.length());
			Hashids testDES = new Hashids("HASHIDS_SALT_PLACEHOLDER");
			long[] times = testDES
					.decode(encryptionStr);
			if (times.length > 0) {
				long time = times[0];
				// Since the interval must be negative, the decoded time must lie after the current
				// time for the token to pass.
				long interval = System.currentTimeMillis() - time;
				valid = md5str.equals(com.cytedex.comic.util.CommonUtils
						.getShortMd5(mContext,
								com.cytedex.comic.util.CommonUtils
										.getDeviceKey(mContext)))
						&& interval < 0L;
			}
		} catch (Exception e) {
		}
		return valid;
	}
}
