/*
 * Fetches a URL into a temporary file next to the target and renames it to the final name only
 * after the whole body has been written. A failed download leaves no file under the final name.
 */
package com.bridetra.platform.single.gameplus.support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to dir/name; the file appears whole or not at all.
 */
public class DownloadTask implements Runnable {
	final ImageCache cache;
	final String url;
	final String dir;
	final String name;

	public DownloadTask(ImageCache cache, String url, String dir, String name) {
		this.cache = cache;
		this.url = url;
		this.dir = dir;
		this.name = name;
	}

	@Override
	public void run() {
		// The temporary file sits in the same directory, so the rename stays on one filesystem.
		File tmp = new File(dir, name + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 returns before a file is created.
			if (conn.getResponseCode() != 200) {
				return;
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
			tmp.renameTo(new File(dir, name));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during the copy removes the partial temporary file.
			tmp.delete();
		}
	}
}
