package ralvivan;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Produce logging output to stdout
 *
 */
public class Log {

    /**
     * Flags to switch different levels of log output on and off
     */
    private static boolean mIsWrn  = true;
    /**
     * Only warnings are on by default. ERR has no flag and is always printed.
     */
    private static boolean mIsCrt  = false;
    private static boolean mIsTrc  = false;
    private static boolean mIsInf  = false;
    private static boolean mIsTrg  = false;
    private static boolean mIsEvt  = false;
    private static boolean mIsJsn  = false;
    private static boolean mIsDbg  = false;
    private static boolean mIsTmp  = false;

    /**
     * The header is printed once, before the first message that passes the filter.
     */
    private static boolean mIsFirstCall = true;

    public static enum Type {
        ERR,
        WRN,
        CRT,
        TRC,
        INF,
        TRG,
        EVT,
        JSN,
        DBG,
        TMP
    }

    /**
     * Switch the individual levels of log output on and off
     */
    public static void setWrn(boolean aIsWrn) {
        mIsWrn = aIsWrn;
    }
    public static void setCrt(boolean aIsCrt) {
        mIsCrt = aIsCrt;
    }
    public static void setTrc(boolean aIsTrc) {
        mIsTrc = aIsTrc;
    }
    public static void setInf(boolean aIsInf) {
        mIsInf = aIsInf;
    }
    public static void setTrg(boolean aIsTrg) {
        mIsTrg = aIsTrg;
    }
    public static void setEvt(boolean aIsEvt) {
        mIsEvt = aIsEvt;
    }
    public static void setJsn(boolean aIsJsn) {
        mIsJsn = aIsJsn;
    }
    public static void setDbg(boolean aIsDbg) {
        mIsDbg = aIsDbg;
    }
    public static void setTmp(boolean aIsTmp) {
        mIsTmp = aIsTmp;
    }



    /**
     * Prints one line per message: time, type, thread id, calling class.method, and the text.
     */
    public static void logMsg(Type aType, String aStr) {
        // filter log output
        if (!checkType(aType)) {
            return;
        }

        // get id of calling thread
        Thread thread = Thread.currentThread();
        long tid = thread.getId();

        // print header if this is first log call
        if (mIsFirstCall) {
            createHeader();
            mIsFirstCall = false;
        }

        // get class and method name of call
        StackTraceElement[] stackTraceElements = thread.getStackTrace();
        // Index 2 is the direct caller: 0 is getStackTrace and 1 is logMsg. A helper that wraps
        // logMsg would be reported in place of its own caller.
        String className = stackTraceElements[2].getClassName();
        // Drops the package, so "ralvivan.PicPanel" becomes "PicPanel". A name without '.' is kept
        // whole, because lastIndexOf returns -1.
        className = className.substring(className.lastIndexOf('.') + 1);
        String methodName = stackTraceElements[2].getMethodName();
        String classMethod = className + "." + methodName;

        // produce output
        String str = String.format("%s|%s|%3d|%50s|%s",
            getTime(), aType.toString(), tid, classMethod, aStr);
        System.out.println(str);
    }



    /**
     * Check if the requested type of log output is to be displayed
     * @param aType type of log output
     * @return true if type of log output is to be printed
     */
    private static boolean checkType(Type aType) {
        // A type is printed only when one of the checks below matches it.
        boolean result = false;

        if (aType == Type.ERR) {
            result = true;
        }
        if ((aType == Type.WRN) && mIsWrn) {
            result = true;
        }
        if ((aType == Type.CRT) && mIsCrt) {
            result = true;
        }
        if ((aType == Type.TRC) && mIsTrc) {
            result = true;
        }
        if ((aType == Type.INF) && mIsInf) {
            result = true;
        }
        if ((aType == Type.TRG) && mIsTrg) {
            result = true;
        }
        if ((aType == Type.EVT) && mIsEvt) {
            result = true;
        }
        if ((aType == Type.JSN) && mIsJsn) {
            result = true;
        }
        if ((aType == Type.DBG) && mIsDbg) {
            result = true;
        }
        if ((aType == Type.TMP) && mIsTmp) {
            result = true;
        }

        return result;
    }



    /**
     * Create header for log output (once calls to log functions are made)
     */
    private static void createHeader() {
        System.out.println("------------------------------------------------------------------------------------------");
        System.out.println("Camera Remote Control Logging Output");
        System.out.println("------------------------------------------------------------------------------------------");
        System.out.println("    Time    |Typ|TID|                  Class And Method                |      LogMsg      ");
        System.out.println("------------+---+---+--------------------------------------------------+------------------");
    }



    /**
     * Get a string representing the current time up to the milli-seconds
     * @return current time formatted as HH:mm:ss.SSS
     */
    public static String getTime() {
        // A new calendar on each call gives the current local time with a 24-hour clock.
        GregorianCalendar cal = new GregorianCalendar();

        // get fields of calendar
        int hour   = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int ms     = cal.get(Calendar.MILLISECOND);

        // create string representing the fields
        String result = String.format("%02d:%02d:%02d.%03d",
                hour, minute, second, ms);

        return result;
    }
}
