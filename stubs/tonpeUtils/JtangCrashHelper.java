// Replacement for the maker's utility library class tonpeUtils.JtangCrashHelper: writes the stack trace of an
// uncaught exception to files/crash/crash_<time>.txt, then hands it on to the handler that was there before.
package tonpeUtils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class JtangCrashHelper implements Thread.UncaughtExceptionHandler {
    private static final JtangCrashHelper INSTANCE = new JtangCrashHelper();
    private Thread.UncaughtExceptionHandler mPrevious;
    private File mDir;

    public static JtangCrashHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mDir = new File(context.getFilesDir(), "crash");
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mPrevious = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        mDir.mkdirs();
        try {
            PrintWriter out = new PrintWriter(new FileWriter(new File(mDir, "crash_" + System.currentTimeMillis() + ".txt")));
            out.println("thread: " + thread.getName());
            e.printStackTrace(out);
            out.close();
        } catch (Exception ignored) {
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, e);
        }
    }
}
