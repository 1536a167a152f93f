/*
 * Streams a file through an MD5 MessageDigest in 8 KB chunks and formats the 16-byte result as
 * hex.
 */
package com.elvator.common.security;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

	/**
	 * @return the file's MD5 in lower-case hex, or "" when it cannot be read
	 */
	public static String md5sum(String filePath) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(filePath);
			byte[] buffer = new byte[8 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			in.close();
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Two lower-case digits per byte with a leading zero: 10 becomes "0a" and 255
				// becomes "ff", giving 32 characters in all.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			// A missing file or a read error gives the empty string instead of an exception.
			return "";
		}
	}
}
