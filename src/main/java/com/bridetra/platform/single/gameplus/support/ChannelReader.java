/*
 * Reads a channel id from the names of entries under META-INF in an APK file. readChannelId scans
 * the zip entries and strips the META-INF prefix from each name. For the first name that starts
 * with the given prefix and contains an underscore, it takes the text after the first underscore.
 * It stores that id in DKSingleSDKSettings.SDK_CHANNELID and in preferences as "sdk_channel", then
 * returns it. call wraps readChannelId so the read can run as a Callable.
 */
package com.bridetra.platform.single.gameplus.support;

import android.content.Context;
import android.util.Log;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**  
* 类描述：读取渠道ID
*/ 
public class ChannelReader  implements Callable {
    /**
     * META-INF目录
     */
    private static final String META_INF_PREFIX = "META-INF" + File.separator;
    
    /**
     * 要取值的文件的路径
     * */
    private String mApkPath;
    
    /**
     * 要取值的文件的前缀名称
     * */
    private String mPrefix;
    
    /**
     * 上下文
     * */
    private Context mContext;
    
    public ChannelReader(String apkPath, String prefix, Context context){
        mApkPath = apkPath;
        mPrefix = prefix;
        mContext = context;
    }
    
    /**
     * 读取渠道ID
     * */
    public String readChannelId(){
        // Returned empty when no entry matches or the file cannot be read.
        String flavor = "";
        // try-with-resources closes the zip both on the break and on an exception.
        try (ZipFile zipFile = new ZipFile(mApkPath)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()){
			    ZipEntry entry = entries.nextElement();
			    String entryName = entry.getName();
			    if (entryName == null || entryName.trim().length() == 0){
			        continue;
			    }
			    // Zip entry names use "/"; META_INF_PREFIX is built with File.separator, which is
			    // "/" on Android.
			    if (!entryName.startsWith(META_INF_PREFIX)){
			        continue;
			    }
			    // replace removes every occurrence of the prefix, not just the leading one.
			    entryName = entryName.replace(META_INF_PREFIX, "");
			    if (entryName.startsWith(mPrefix)){
			    	// The channel id is everything after the first underscore. For example,
			    	// "channel_abc_1" gives "abc_1". A name with no underscore is passed over.
			    	if (entryName.indexOf("_") < 0) {
			    	    continue;
			    	}
			    	String [] strs = entryName.split("_");
			        // The text after the first underscore is taken whole, so "channel_abc_1" gives
			        // "abc_1" and "channel_" gives an empty id.
			        flavor = entryName.substring(strs[0].length() + 1);
			            DKSingleSDKSettings.SDK_CHANNELID = flavor;
			        Log.e("BDSDK", "channel id : " + flavor);
			        PreferenceHelper.getInstance(mContext).saveString("sdk_channel", flavor);
			        
			        break;
			    }
			}
		} catch (IOException e) {
			// Any IOException opening or reading the zip leaves flavor empty.
			e.printStackTrace();
		}
        
        return flavor;
    }
    
    @Override
    public Object call(){
        return readChannelId();
    }
    
}
