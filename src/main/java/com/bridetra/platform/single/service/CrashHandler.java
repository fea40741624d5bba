/*
 * Captures uncaught exceptions, writes each one to a log file under the external directory, and
 * then passes it on to the handler that was installed before. init installs this instance as the
 * default handler. uncaughtException then calls handleException, which calls saveCrashLog. The log
 * holds the extraInfo key=value lines followed by the stack traces of the exception and of its
 * causes. The single instance is created eagerly in the static block.
 */
package com.bridetra.platform.single.service;

import android.content.Context;
import android.os.Environment;

import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String CRASH_LOG_DIR = "/singlesdk/crashlog/";
    private static Logger LOG = null;
    private static CrashHandler INSTANCE = null;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Map<String, String> extraInfo = new HashMap<String, String>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    static {
        LOG = Logger.getLogger(CrashHandler.class.getName());
        INSTANCE = new CrashHandler();
    }

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    private String saveCrashLog(Throwable exception) {
        String fileName = "";
        StringBuffer sb = new StringBuffer();

        // 保存额外信息
        for (Map.Entry<String, String> entry : this.extraInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        // 保存异常堆栈信息
        Writer writer = new StringWriter();
        PrintWriter pWriter = new PrintWriter(writer);
        // The body runs before the null check, so the throwable passed in must not be null. Each
        // pass prints one throwable and then moves on to its cause.
        do {
            exception.printStackTrace(pWriter);
            exception = exception.getCause();
        } while (exception != null);
        pWriter.close();

        sb.append(writer.toString());

        try {
            long timestamp = System.currentTimeMillis();
            Calendar cd = Calendar.getInstance();
            // MONTH is zero-based, which is why 1 is added. The fields are not zero-padded. The
            // epoch milliseconds are appended, so two crashes in the same second still get
            // different names.
            fileName = "crash-"
                    + new StringBuffer().append(cd.get(Calendar.YEAR)).append("-").append(cd.get(Calendar.MONTH) + 1)
                            .append("-").append(cd.get(Calendar.DATE)).append("-").append(cd.get(Calendar.HOUR_OF_DAY))
                            .append("-").append(cd.get(Calendar.MINUTE)).append("-").append(cd.get(Calendar.SECOND)) + "-"
                    + timestamp + ".log";
            String sdCardStatus = Environment.getExternalStorageState();
            // The file is written only when storage is mounted and AppUtil.externalDir is set.
            // Otherwise nothing is written, but the name is still returned.
            if (sdCardStatus.equals(Environment.MEDIA_MOUNTED) && AppUtil.externalDir != null) {
                String logDir = AppUtil.externalDir.toString() + CRASH_LOG_DIR;
                File dir = new File(logDir);
                if (!dir.exists())
                    dir.mkdirs();
                // try-with-resources closes the stream even when the write fails. getBytes uses
                // the platform default charset.
                try (FileOutputStream fos = new FileOutputStream(logDir + fileName)) {
                    fos.write(sb.toString().getBytes());
                }
            }

            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 注册为默认的未捕获异常处理器
    public void init(Context context) {
        this.context = context;
        // The previous default handler is kept so that uncaughtException can forward crashes to
        // it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    // 只把异常写入本地日志
    public void handleException(Throwable ex) {
        saveCrashLog(ex);
    }

    // 覆写UncaughtExceptionHandler的方法，未捕获的异常写入日志后交给原来的默认处理器
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
        // If no handler was installed before init, nothing further happens after the log is
        // written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
