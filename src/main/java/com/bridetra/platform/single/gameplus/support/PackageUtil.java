/*
 * Helpers for hex-encoding bytes and for listing installed packages. One listing comes from
 * PackageManager, with or without a hash of each APK file. Another comes from running "pm list
 * packages -3" in a shell. A third helper pulls the names out of a list of AppEntry objects. In
 * the listing methods, an exception is printed and they return whatever was collected before it,
 * possibly an empty list.
 */
package com.bridetra.platform.single.gameplus.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bridetra.platform.single.gameplus.mode.AppEntry;
import com.bridetra.platform.single.util.FileHasher;
import com.bridetra.platform.single.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PackageUtil {

	static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	public static String bytesToHex(byte[] bytes) {
		// Each byte becomes two lowercase hex digits, high nibble first: 0x3F gives "3f" and -1
		// gives "ff". The & 0xF0 mask drops the sign-extended bits before the shift.
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; ++i) {
			builder.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
			builder.append(HEX_DIGITS[bytes[i] & 0xF]);
		}
		return builder.toString();
	}

	@SuppressLint("NewApi")
	public static List<AppEntry> getInstalledPackageInfos(Context context) {
		List<AppEntry> result = new ArrayList<AppEntry>();
		if (context == null) {
			return result;
		}
		try {
			PackageManager pkgManager = context.getPackageManager();
			List<PackageInfo> packageInfos = pkgManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
			for (int i = 0; i < packageInfos.size(); ++i) {
				AppEntry app = new AppEntry();
				app.setName(packageInfos.get(i).packageName);
				// The AppEntry path holds what FileHasher.hashFile returns for the APK at
				// sourceDir, not the path itself.
				app.setPath(FileHasher.hashFile(packageInfos.get(i).applicationInfo.sourceDir));
				result.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public static List<String> extractPackageNames(List<AppEntry> appInfos) {
		List<String> result = new ArrayList<String>();
		// appInfos must be non-null; the names keep the list's order.
		for (AppEntry appInfo : appInfos) {
			result.add(appInfo.getName());
		}
		return result;
	}
	
	

	public static List<String> getInstalledPackageNames(Context context) {
		List<String> result = new ArrayList<String>();
		if (context == null) {
			return result;
		}
		try {
			PackageManager pkgManager = context.getPackageManager();
			// Flags 0 asks for basic package info only, since just the names are used here.
			List<PackageInfo> packageInfos = pkgManager.getInstalledPackages(0);
			for (int i = 0; i < packageInfos.size(); ++i) {
				result.add(packageInfos.get(i).packageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static List<String> getThirdPartyPackages(Context context) {
        List<String> packages = new ArrayList<String>();
        Process process = null;
        try {
            // Each output line looks like "package:com.example.app", and only the text after the
            // first colon is kept, so that line gives "com.example.app". A line without a colon is
            // kept whole, because indexOf returns -1.
            process = Runtime.getRuntime().exec("pm list packages -3");
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while((line = br.readLine()) != null) {
                packages.add(line.substring(line.indexOf(":") + 1));
            }
            
            Logger.getLogger(PackageUtil.class.getName()).info("已安装包数量:" + packages.size() + " 已安装包:" + packages.toString());

            // Waits for the command only after its output has been read to the end.
            process.waitFor();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // destroy also closes the process's streams, which the reader wraps.
            if (process != null) {
                process.destroy();
            }
        }

        return packages;
    }


}
