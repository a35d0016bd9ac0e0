/*
 * Logging helper whose nested Log methods write through android.util.Log under one shared tag.
 * Each message is prefixed with the calling class (without package), method and line. The tag
 * falls back to DefaultTag on first use, and levels the platform reports as not loggable are
 * dropped before any stack inspection.
 */
package com.pelletor.player;

public class QzLog {

    static public String DefaultTag = "nzplayer";
    private static String logTag;

    public static class Log {

        public static void v(String message) {
            log(android.util.Log.VERBOSE, message);
        }

        public static void i(String message) {
            log(android.util.Log.INFO, message);
        }

        public static void d(String message) {
            log(android.util.Log.DEBUG, message);
        }

        public static void w(String message) {
            log(android.util.Log.WARN, message);
        }

        public static void e(String message) {
            log(android.util.Log.ERROR, message);
        }

        private static void log(int logMode, String message) {
            // All logging goes to the same tag
            if (logTag == null) {
                // logTag is set once from DefaultTag, so later changes to DefaultTag have no
                // effect.
                logTag = DefaultTag;
            }

            if (!android.util.Log.isLoggable(logTag, logMode)) {
                return;
            }

            // Index 4 is taken as the frame of the code that called v, i, d, w or e, so log must
            // be reached only through those wrappers for the prefix to name the right caller.
            StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

            String fullClazz = ste.getClassName();

            // Class without package
            String clazz = fullClazz.substring(fullClazz.lastIndexOf(".") + 1);

            String method = ste.getMethodName();
            int line = ste.getLineNumber();

            StringBuilder logLineBuilder = new StringBuilder();
            logLineBuilder.append("[" + clazz + "." + method + "():" + line
                    + "] ");
            logLineBuilder.append(message);

            android.util.Log.println(logMode, logTag,
                    logLineBuilder.toString());
        }

    }


}
