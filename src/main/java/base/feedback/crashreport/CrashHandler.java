/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the handler it
 * replaces. On a crash it writes a timestamped log, runs the registered callback, and then passes
 * the crash on. init must run first, because it stores both the callback and the previous handler.
 */
package base.feedback.crashreport;

import android.content.Context;

import common.file.FileValues;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception's stack trace to crash/<time>.log, calls the app back, then hands
 * on to the platform's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public interface ERRORCallBack {
		void onError();
	}

	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private ERRORCallBack callBack;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context, ERRORCallBack callBack) {
		this.callBack = callBack;
		// The current default is read before it is replaced, so the earlier handler can still
		// receive the crash. Reading it afterwards would return this handler and loop.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Locale.US keeps the digits ASCII whatever the device locale is, so the name is always
		// yyyyMMdd_HHmmss.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File dir = new File(FileValues.crashPath);
		dir.mkdirs();
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(new File(dir, time + ".log")));
			out.println(time);
			ex.printStackTrace(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				out.close();
		}
		callBack.onError();
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
