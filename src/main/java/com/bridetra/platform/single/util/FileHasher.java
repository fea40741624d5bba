package com.bridetra.platform.single.util;

import com.bridetra.platform.single.gameplus.support.PackageUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHasher {

	/**
	 * The file's MD5 in lowercase hex, or null when it cannot be read.
	 */
	public static String hashFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			// Read in 8 KB chunks, so a large file never sits in memory whole.
			while ((n = in.read(buffer)) != -1) {
				md5.update(buffer, 0, n);
			}
			return PackageUtil.bytesToHex(md5.digest());
		} catch (Exception e) {
			// A missing file, a read error or an absent MD5 provider all yield null.
			return null;
		}
	}
}
