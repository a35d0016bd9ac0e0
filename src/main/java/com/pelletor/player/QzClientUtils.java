/*
 * Static helpers for an Android media player. They load a bitmap over HTTP(S), test URL-like
 * strings, find resource ids by reflection, copy assets and files, read text files, delete
 * directory trees, pick a device identifier, and log details of URIs, URLs, classes, tasks and the
 * device's media codecs. The methods share no mutable state, only constant strings. dumpCodecs
 * drives the others: it walks MediaCodecList and turns each profile, level and color format
 * integer into a name through codecProfileToString, codecLevelToString and colorFormatToString,
 * then sends each text line to QzClientAndroid.nativeExecuteConsoleCommandResponse.
 * removeDirectoryContents reuses removeDirectory for subdirectories, and many methods catch
 * failures and return a fallback such as null, -1, false or an empty string.
 */
package com.pelletor.player;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Range;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Holds no per-instance fields, only three constants, so the static helpers keep nothing between
 * calls; each call works only from its arguments and the platform state it queries.
 */
public class QzClientUtils {
    /**
     * Row format for printMethods: the label is right-aligned in a 24-character column, followed
     * by a colon, the value and a platform line separator, so "ReturnType" (10 characters) is
     * preceded by 14 spaces.
     */
    private static final String fmtPrintMethods = "%24s: %s%n";

    /**
     * Placeholder text that dumpCodecs writes in place of a list when the platform returns a null
     * array or the query throws, so the report line still appears with a visible marker.
     */
    public static final String sNULLArray = "NULL array";

    public static final String TAG = "nzplayer";

    /**
     * Downloads and decodes an image from src on the calling thread, blocking until the response
     * is read, and returns null when connecting, downloading or decoding fails. src may omit the
     * scheme, in which case an https URL is built from it.
     */
    public static Bitmap bitmapFromUrl(String src) {
        // Switches the calling thread's StrictMode policy to permit everything so the blocking
        // network call below is not rejected on the main thread; the relaxed policy stays on that
        // thread after this method returns.
        if (Build.VERSION.SDK_INT >= 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        try {
            HttpURLConnection connection;
            if (!src.startsWith("http://") && !src.startsWith("https://")) {
                // force https
                URL url = new URL("https://" + src);
                connection = (HttpURLConnection) url.openConnection();

                // if still unable make it an http connection
                if (connection == null) {
                    url = new URL("http://" + src);
                    connection = (HttpURLConnection) url.openConnection();
                }
            } else {
                URL url = new URL(src);
                connection = (HttpURLConnection) url.openConnection();
            }

            // Both branches leave connection set from openConnection, and a null here ends the
            // method with a null bitmap before any network I/O is attempted.
            if (connection == null) {
                return null;
            }

            // we got a connection!
            connection.setDoInput(true);
            // connect() opens the request and getInputStream() reads the response; an HTTP error
            // status makes getInputStream throw, and the outer catch turns that into a null
            // result.
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null instead of throwing when the bytes are not a decodable
                // image, so the caller sees null for both a network failure and unreadable image
                // data.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }

        } catch (Exception e) {
            // Any exception, including a malformed URL, an I/O error or a null src (startsWith on
            // null throws), is logged with its text and mapped to a null result.
            QzLog.Log.i("QzClientUtils.bitmapFromUrl unable to load icon from url Exception: " + e);
            return null;
        }
    }


    public static final boolean isStringURL(String url) {
        String regex = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";

        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        //Match if the string contains any matching subsequence
        Matcher m = p.matcher(url);

        // Because the pattern is anchored with ^ and $, find() succeeds only when the entire
        // string matches, not some substring; a null url throws NullPointerException from
        // matcher() before this point.
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    // convert a string to R.resource.name Ex. from name="musicoff" to R.drawable.musicoff for
    // use in LoadBitmap()
    public static final int getResourceIdFromString(String name, Class<?> c) {
        // Reads a static int field called name from class c by reflection, for example name
        // "musicoff" in a generated drawable class returns that field's value. A missing field, a
        // non-int field or an inaccessible field makes the reflective call throw; the stack trace
        // is printed and -1 is returned.
        try {
            Field idField = c.getDeclaredField(name);
            // getInt ignores its object argument when the field is static, which is why passing
            // the Field itself works; for an instance field the Field object is not an instance of
            // c, so the call throws and -1 comes back.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // dump members of Uri

    public static final void dumpUri(Uri uri) {
        // Logs each accessor of uri on its own line with the value in double quotes, so an empty
        // component shows as "" while an absent one shows as "null" through string concatenation.
        // A null uri logs a single line and returns without touching any accessor.
        if (uri == null) {
            QzLog.Log.i("QzClientUtils.dumpUri NULL uri ");
            return;
        }

        QzLog.Log.i("QzClientUtils.dumpUri getAuthority                   =\"" + uri.getAuthority() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getEncodedAuthority            =\"" + uri.getEncodedAuthority() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getEncodedPath                 =\"" + uri.getEncodedPath() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getEncodedQuery                =\"" + uri.getEncodedQuery() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getEncodedSchemeSpecificPart   =\"" + uri.getEncodedSchemeSpecificPart() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getEncodedUserInfo             =\"" + uri.getEncodedUserInfo() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getFragment                    =\"" + uri.getFragment() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getHost                        =\"" + uri.getHost() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getLastPathSegment             =\"" + uri.getLastPathSegment() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getPath                        =\"" + uri.getPath() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getPathSegments                =\"" + uri.getPathSegments() + "\"");
        // getPort gives -1 when the URI has no explicit port, so "-1" in this line means no port
        // was written, not an invalid one.
        QzLog.Log.i("QzClientUtils.dumpUri getPort                        =\"" + uri.getPort() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getQuery                       =\"" + uri.getQuery() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getQueryParameterNames         =\"" + uri.getQueryParameterNames() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getScheme                      =\"" + uri.getScheme() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getSchemeSpecificPart          =\"" + uri.getSchemeSpecificPart() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri getUserInfo                    =\"" + uri.getUserInfo() + "\"");

        // hashCode and the is* flags follow the accessor values so the whole state of one Uri
        // appears as one contiguous block of log lines.
        QzLog.Log.i("QzClientUtils.dumpUri hashCode                       =\"" + uri.hashCode() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri isAbsolute                     =\"" + uri.isAbsolute() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri isHierarchical                 =\"" + uri.isHierarchical() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri isOpaque                       =\"" + uri.isOpaque() + "\"");
        QzLog.Log.i("QzClientUtils.dumpUri isRelative                     =\"" + uri.isRelative() + "\"");

        QzLog.Log.i("QzClientUtils.dumpUri toString                       =\"" + uri.toString() + "\"");
    }

    public static final void dumpURL(URL url) {
        // Same layout as dumpUri for java.net.URL; getDefaultPort shows the protocol's default
        // (443 for https) while getPort shows -1 unless a port is written in the URL.
        if (url == null) {
            QzLog.Log.i("QzClientUtils.dumpUri NULL URL");
            return;
        }

        QzLog.Log.i("QzClientUtils.dumpURL getAuthority                   =\"" + url.getAuthority() + "\"");

        QzLog.Log.i("QzClientUtils.dumpURL getDefaultPort                 =\"" + url.getDefaultPort() + "\"");
        QzLog.Log.i("QzClientUtils.dumpURL getFile                        =\"" + url.getFile() + "\"");
        QzLog.Log.i("QzClientUtils.dumpURL getHost                        =\"" + url.getHost() + "\"");
        QzLog.Log.i("QzClientUtils.dumpURL getPath                        =\"" + url.getPath() + "\"");
        QzLog.Log.i("QzClientUtils.dumpURL getPort                        =\"" + url.getPort() + "\"");
        QzLog.Log.i("QzClientUtils.dumpURL getProtocol                    =\"" + url.getProtocol() + "\"");
        QzLog.Log.i("QzClientUtils.dumpURL getQuery                       =\"" + url.getQuery() + "\"");
        QzLog.Log.i("QzClientUtils.dumpURL getRef                         =\"" + url.getRef() + "\"");
        QzLog.Log.i("QzClientUtils.dumpURL getUserInfo                    =\"" + url.getUserInfo() + "\"");

        QzLog.Log.i("QzClientUtils.dumpURL toExternalForm                 =\"" + url.toExternalForm() + "\"");
        QzLog.Log.i("QzClientUtils.dumpURL toString                       =\"" + url.toString() + "\"");
    }


    /**
     * Returns the text of the file at filePath decoded as UTF-8 with every line ended by "\n"; a
     * missing file returns an empty string, the same as an existing empty file.
     */
    static public String readFileToString(String filePath) {
        StringBuilder contentBuilder = new StringBuilder();
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }

        // Files.lines splits on "\n", "\r\n" or "\r" and each line is re-appended with "\n", so
        // "a\r\nb" becomes "a\nb\n" and any non-empty result ends with a newline. The
        // try-with-resources closes the file even if reading stops early.
        try (Stream<String> stream = Files.lines( Paths.get(filePath), StandardCharsets.UTF_8))
        {
            stream.forEach(s -> contentBuilder.append(s).append("\n"));
        }
        catch (IOException | UncheckedIOException e)
        {
            // Malformed UTF-8 surfaces as UncheckedIOException while the stream is consumed; in
            // that case, as after an open failure, the lines gathered so far are returned instead
            // of an error.
            e.printStackTrace();
        }

        return contentBuilder.toString();
    }

    /**
     * Prints to standard output, not to QzLog, the generic signature, return types, parameter
     * types and exception types of each method declared in className. getDeclaredMethods covers
     * public, protected, package and private methods but not inherited ones. An empty methodName
     * selects all of them; otherwise only methods with exactly that name, so every overload is
     * printed.
     */
    public static void printMethods(String className, String methodName) {
        Class cls;
        try {
            // Class.forName loads className by its fully qualified name; an unknown name is caught
            // below and only its stack trace is printed, with no other output.
            cls = Class.forName(className);
            Method methlist[] = cls.getDeclaredMethods();
            for (int i = 0; i < methlist.length; i++) {
                Method m = methlist[i];
                // methodName must not be null, since isEmpty() is called on it for every method in
                // the list.
                if (methodName.isEmpty() || m.getName().equals(methodName)) {
                    System.out.format("%s%n", m.toGenericString());
                    System.out.format(fmtPrintMethods, "ReturnType",
                            m.getReturnType());
                    System.out.format(fmtPrintMethods, "GenericReturnType",
                            m.getGenericReturnType());
                    // pType and genericPType are read at the same index j, so each parameter
                    // prints its erased class and then its generic form; a List<String> parameter
                    // prints "interface java.util.List" and then
                    // "java.util.List<java.lang.String>".
                    Class[] pType = m.getParameterTypes();
                    Type[] genericPType = m.getGenericParameterTypes();
                    for (int j = 0; j < pType.length; j++) {
                        System.out.format(fmtPrintMethods, "ParameterType",
                                pType[j]);
                        System.out.format(fmtPrintMethods,
                                "GenericParameterType", genericPType[j]);
                    }
                    // Declared exception types are printed in the same erased-then-generic pairs;
                    // a method with no throws clause prints nothing in this loop.
                    Class[] xType = m.getExceptionTypes();
                    Type[] genericXType = m.getGenericExceptionTypes();
                    for (int j = 0; j < xType.length; j++) {
                        System.out.format(fmtPrintMethods, "ExceptionType",
                                xType[j]);
                        System.out.format(fmtPrintMethods,
                                "GenericExceptionType", genericXType[j]);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs one line per running task that ActivityManager reports: task id, the short name of its
     * top activity, the number of activities in it and its description.
     */
    public static void printActivities(Context context)
    {
        ActivityManager mngr = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE);
        // getRunningTasks is capped at 50 entries, and on newer Android versions the platform
        // limits the result to the caller's own tasks, so this is not a system-wide list.
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(50);


        for (ActivityManager.RunningTaskInfo task : taskList)
        {
            int id = task.id;
            CharSequence desc = task.description;
            String topActivity;
            ComponentName comp = task.topActivity;
            // getShortClassName drops the package prefix when the class lives in the component's
            // own package, for example ".MainActivity", and otherwise returns the full class name.
            topActivity = comp.getShortClassName();

            int numActivities = task.numActivities;

            QzLog.Log.i("QzClientUtils.printActivities id=" + id + ", topActivity=" + topActivity + ", numOfActivities=" + numActivities + ", desc=" + desc);
        }

    }


    /**
     * Lists this app's own tasks from getAppTasks, numbering them from 1 in list order, and logs
     * the "iconLabel" string extra of each task's base intent; a task whose intent lacks that
     * extra logs "null".
     */
    public static void printTasks(Context context)
    {
        ActivityManager mngr = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> taskList = mngr.getAppTasks();
        int i = 1;
        for (ActivityManager.AppTask task : taskList)
        {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            Intent intent = info.baseIntent;
            String    desc = intent.getStringExtra("iconLabel");
            QzLog.Log.i("QzClientUtils.printTasks TASK #" + i + ": " + desc);

            i++;
        }
    }

    /**
     * Copies the packaged asset assetName byte for byte to outFileName and returns true only if
     * opening, copying and both closes all succeeded; any failure is logged and turns the result
     * into false.
     */
    public static boolean copyAssetFile(Context context, String assetName, String outFileName) {
        AssetManager assetManager = context.getAssets();

        boolean ret = true;

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(assetName);
            File outFile = new File(outFileName);
            // in case we have to make some subdirs
            new File(outFile.getAbsoluteFile().getParent()).mkdirs();
            // The parent directories are created first because FileOutputStream cannot create
            // them; the mkdirs result is ignored, so a real failure shows up here as an
            // IOException. An existing file at outFileName is truncated and replaced.
            out = new FileOutputStream(outFile);
            // Copies in 1024-byte chunks and writes only the count each read returns, so a
            // 2500-byte asset is written as 1024, 1024 and 452 bytes; read returns -1 only at the
            // end.
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }

            QzLog.Log.i("QzClientUtils.copyAssetFile Copied asset file: " + assetName + " to " + outFileName);
        } catch(IOException e) {
            // A failure partway through leaves a partial output file in place; the method reports
            // false but does not remove it.
            QzLog.Log.i("QzClientUtils.copyAssetFile ERROR: Failed to copy asset file: " + outFileName);
            e.printStackTrace();
            ret = false;
        }
        finally
        {
            // Both streams are closed in every case, and a close that throws also turns the result
            // into false, so an error raised only when closing is still reported to the caller.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    ret = false;
                }
            }
            if (out != null)
            {
                try {
                    out.close();
                }
                catch (IOException e)
                {
                    ret = false;
                }
            }
        }

        return ret;
    }// end copyAssetFile

    // copy the input file to the output dir and delete the input file
    private void moveFile(String inputPath, String inputFile, String outputPath, String outputFile) {
        // Copies inputPath + inputFile to outputPath + outputFile and then deletes the source,
        // logging instead of throwing on each failure. Paths are joined by plain concatenation, so
        // inputPath and outputPath must already end with a separator, as in "/data/in/" + "a.bin".
        InputStream in = null;
        OutputStream out = null;

        // first make sure the output dir exists - if not, create it
        try {
            // Creates the output directory tree if absent; the mkdirs result is not checked, so a
            // directory that could not be made is only noticed when the output file fails to open.
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        catch (Exception e) {
            QzLog.Log.i("QzClientUtils.moveFile not output dir: " + outputPath);
            e.printStackTrace();
            return;
        }

        // Input and output are opened in separate try blocks so the log says which side failed,
        // and when only the output open fails the already opened input stream is closed before
        // returning.
        try
        {
            in = new FileInputStream(inputPath + inputFile);
        } catch (Exception e) { // java.io.FileNotFoundException
            QzLog.Log.i("QzClientUtils.moveFile ERROR: Failed to open input file: " + inputPath + "/" + inputFile);
            e.printStackTrace();
            return;
        }

        try
        {
            out = new FileOutputStream(outputPath + outputFile);
        } catch (Exception e) { // java.io.FileNotFoundException
            QzLog.Log.i("QzClientUtils.moveFile ERROR: Failed to open output file: " + outputPath + "/" + outputFile);
            e.printStackTrace();
            try { in.close(); } catch (IOException ce) {}
            return;
        }

        // Input is closed as soon as copying ends, then output is flushed and closed, and only
        // after all of that completes without an exception is the source deleted.
        try {
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();

            // delete input file
            File file = new File(inputPath + inputFile);
            // The boolean from delete() is not checked, so a source file that cannot be removed
            // leaves both copies on disk with no log line.
            file.delete();
        } catch(FileNotFoundException e) {
            QzLog.Log.i("QzClientUtils.moveFile ERROR: Failed to move file: " + inputPath + "/" + inputFile + " to " + outputPath + "/" + outputFile);
            e.printStackTrace();
        }
        catch (Exception e) {
            QzLog.Log.i("QzClientUtils.moveFile ERROR: Failed to move file: " + inputPath + "/" + inputFile + " to " + outputPath + "/" + outputFile);
            e.printStackTrace();
        }
        finally {
            // Both streams are closed again here to cover an exception that skipped the earlier
            // close calls; closing an already closed FileInputStream or FileOutputStream has no
            // further effect.
            try { in.close(); } catch (IOException ce) {}
            try { out.close(); } catch (IOException ce) {}
        }

    } //end moveFile


    /**
     * Maps a MediaCodecInfo.CodecProfileLevel profile constant to its name, using nzMimeType to
     * choose which family of constants to compare against, because constants from different codec
     * families can share the same integer value.
     */
    public static String codecProfileToString(String nzMimeType, int profile)
    {
        String strRet = "";

        // Profile 0 or an empty mime type returns an empty string instead of a fallback, and
        // dumpCodecs treats that empty result as "unknown"; a null mime type throws
        // NullPointerException from length().
        if (profile == 0 ||
            nzMimeType.length() < 1) return strRet;

        // Mime types are compared exactly and case-sensitively, so a string such as "audio/AAC"
        // matches no branch and gets the hex fallback at the end.
        if (nzMimeType.equals("audio/aac"))
        {
            switch (profile)
            {
                case MediaCodecInfo.CodecProfileLevel.AACObjectMain:
                    strRet = "AACObjectMain";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AACObjectLC:
                    strRet = "AACObjectLC";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AACObjectSSR:
                    strRet = "AACObjectSSR";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AACObjectLTP:
                    strRet = "AACObjectLTP";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AACObjectHE:
                    strRet = "AACObjectHE";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AACObjectScalable:
                    strRet = "AACObjectScalable";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AACObjectERLC:
                    strRet = "AACObjectERLC";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AACObjectERScalable:
                    strRet = "AACObjectERScalable";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AACObjectLD:
                    strRet = "AACObjectLD";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AACObjectHE_PS:
                    strRet = "AACObjectHE_PS";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AACObjectELD:
                    strRet = "AACObjectELD";
                    break;
            }
        } // end aac audio
        else if (nzMimeType.equals("video/av01"))
        {
        }
        else if (nzMimeType.equals("video/avc"))
        {
            switch (profile)
            {
                case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                    strRet = "AVCProfileBaseline";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                    strRet = "AVCProfileMain";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
                    strRet = "AVCProfileExtended";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
                    strRet = "AVCProfileHigh";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
                    strRet = "AVCProfileHigh10";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
                    strRet = "AVCProfileHigh422";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
                    strRet = "AVCProfileHigh444";
                    break;
            }
        }
        else if (nzMimeType.equals("video/dolby-vision"))
        {
            switch (profile)
            {
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvavPer:
                    strRet = "DolbyVisionProfileDvavPer";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvavPen:
                    strRet = "DolbyVisionProfileDvavPen";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheDer:
                    strRet = "DolbyVisionProfileDvheDer";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheDen:
                    strRet = "DolbyVisionProfileDvheDen";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheDtr:
                    strRet = "DolbyVisionProfileDvheDtr";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheStn:
                    strRet = "DolbyVisionProfileDvheStn";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheDth:
                    strRet = "DolbyVisionProfileDvheDth";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheDtb:
                    strRet = "DolbyVisionProfileDvheDtb";
                    break;
            }
        }
        else if (nzMimeType.equals("video/3gpp"))
        {
            switch (profile)
            {
                case MediaCodecInfo.CodecProfileLevel.H263ProfileBaseline:
                    strRet = "H263ProfileBaseline";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263ProfileH320Coding:
                    strRet = "H263ProfileH320Coding";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263ProfileBackwardCompatible:
                    strRet = "H263ProfileBackwardCompatible";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263ProfileISWV2:
                    strRet = "H263ProfileISWV2";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263ProfileISWV3:
                    strRet = "H263ProfileISWV3";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263ProfileHighCompression:
                    strRet = "H263ProfileHighCompression";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263ProfileInternet:
                    strRet = "H263ProfileInternet";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263ProfileInterlace:
                    strRet = "H263ProfileInterlace";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263ProfileHighLatency:
                    strRet = "H263ProfileHighLatency";
                    break;
            }
        }
        else if (nzMimeType.equals("video/hevc"))
        {
            switch (profile)
            {
                case MediaCodecInfo.CodecProfileLevel.HEVCProfileMain:
                    strRet = "HEVCProfileMain";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10:
                    strRet = "HEVCProfileMain10";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10:
                    strRet = "HEVCProfileMain10HDR10";
                    break;
            }
        }
        else if (nzMimeType.equals("video/mpeg2"))
        {
            switch (profile)
            {
                case MediaCodecInfo.CodecProfileLevel.MPEG2ProfileSimple:
                    strRet = "MPEG2ProfileSimple";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG2ProfileMain:
                    strRet = "MPEG2ProfileMain";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG2Profile422:
                    strRet = "MPEG2Profile422";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG2ProfileSNR:
                    strRet = "MPEG2ProfileSNR";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG2ProfileSpatial:
                    strRet = "MPEG2ProfileSpatial";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG2ProfileHigh:
                    strRet = "MPEG2ProfileHigh";
                    break;
            }
        }
        else if (nzMimeType.equals("video/mp4v-es"))
        {
            switch (profile)
            {
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileSimple:
                    strRet = "MPEG4ProfileSimple";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileSimpleScalable:
                    strRet = "MPEG4ProfileSimpleScalable";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileCore:
                    strRet = "MPEG4ProfileCore";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileMain:
                    strRet = "MPEG4ProfileMain";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileNbit:
                    strRet = "MPEG4ProfileNbit";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileScalableTexture:
                    strRet = "MPEG4ProfileScalableTexture";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileSimpleFace:
                    strRet = "MPEG4ProfileSimpleFace";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileSimpleFBA:
                    strRet = "MPEG4ProfileSimpleFBA";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileBasicAnimated:
                    strRet = "MPEG4ProfileBasicAnimated";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileHybrid:
                    strRet = "MPEG4ProfileHybrid";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileAdvancedRealTime:
                    strRet = "MPEG4ProfileAdvancedRealTime";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileCoreScalable:
                    strRet = "MPEG4ProfileCoreScalable";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileAdvancedCoding:
                    strRet = "MPEG4ProfileAdvancedCoding";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileAdvancedCore:
                    strRet = "MPEG4ProfileAdvancedCore";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileAdvancedScalable:
                    strRet = "MPEG4ProfileAdvancedScalable";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileAdvancedSimple:
                    strRet = "MPEG4ProfileAdvancedSimple";
                    break;
            }
        }
        else if (nzMimeType.equals("video/x-vnd.on2.vp8"))
        {
            switch (profile)
            {
                case MediaCodecInfo.CodecProfileLevel.VP8ProfileMain:
                    strRet = "VP8ProfileMain";
                    break;
            }
        }
        else if (nzMimeType.equals("video/x-vnd.on2.vp9"))
        {
            switch (profile)
            {
                case MediaCodecInfo.CodecProfileLevel.VP9Profile0:
                    strRet = "VP9Profile0";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Profile1:
                    strRet = "VP9Profile1";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Profile2:
                    strRet = "VP9Profile2";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Profile3:
                    strRet = "VP9Profile3";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Profile2HDR:
                    strRet = "VP9Profile2HDR";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Profile3HDR:
                    strRet = "VP9Profile3HDR";
                    break;
            }
        }


        // if we did not know this profile
        if (strRet.length() == 0)
        {
            // for now just return as hex
            strRet = "Unparsed profile " + Integer.toHexString(profile);
        }
        // At this point strRet is non-empty for every non-zero profile with a non-empty mime type:
        // an unmatched value becomes "Unparsed profile " plus lowercase hex, so 4096 under an
        // unlisted mime gives "Unparsed profile 1000" and -1 gives "Unparsed profile ffffffff".
        return strRet;
    }

    /**
     * Same scheme as codecProfileToString but for level constants: the mime type picks the family,
     * a zero level or an empty mime returns an empty string, and any other unmatched value gets a
     * hex fallback. There is no "audio/aac" branch, so every non-zero AAC level reaches that
     * fallback.
     */
    public static String codecLevelToString(String nzMimeType, int Level)
    {
        String strRet = "";

        if (Level == 0 ||
            nzMimeType.length() < 1) return strRet;

        if (nzMimeType.equals("video/av01"))
        {
        }
        else if (nzMimeType.equals("video/avc"))
        {
            switch (Level)
            {
                case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
                    strRet = "AVCLevel1";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
                    strRet = "AVCLevel1b";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
                    strRet = "AVCLevel11";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
                    strRet = "AVCLevel12";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
                    strRet = "AVCLevel13";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
                    strRet = "AVCLevel2";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
                    strRet = "AVCLevel21";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
                    strRet = "AVCLevel22";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
                    strRet = "AVCLevel3";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
                    strRet = "AVCLevel31";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
                    strRet = "AVCLevel32";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
                    strRet = "AVCLevel4";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
                    strRet = "AVCLevel41";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
                    strRet = "AVCLevel42";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
                    strRet = "AVCLevel5";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
                    strRet = "AVCLevel51";
                    break;
                case MediaCodecInfo.CodecProfileLevel.AVCLevel52:
                    strRet = "AVCLevel52";
                    break;
            }

        }
        else if (nzMimeType.equals("video/dolby-vision"))
        {
            switch (Level)
            {
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionLevelHd24:
                    strRet = "DolbyVisionLevelHd24";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionLevelHd30:
                    strRet = "DolbyVisionLevelHd30";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionLevelFhd24:
                    strRet = "DolbyVisionLevelFhd24";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionLevelFhd30:
                    strRet = "DolbyVisionLevelFhd30";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionLevelFhd60:
                    strRet = "DolbyVisionLevelFhd60";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionLevelUhd24:
                    strRet = "DolbyVisionLevelUhd24";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionLevelUhd30:
                    strRet = "DolbyVisionLevelUhd30";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionLevelUhd48:
                    strRet = "DolbyVisionLevelUhd48";
                    break;
                case MediaCodecInfo.CodecProfileLevel.DolbyVisionLevelUhd60:
                    strRet = "DolbyVisionLevelUhd60";
                    break;
            }
        }
        else if (nzMimeType.equals("video/3gpp"))
        {
            switch (Level)
            {
                case MediaCodecInfo.CodecProfileLevel.H263Level10:
                    strRet = "H263Level10";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263Level20:
                    strRet = "H263Level20";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263Level30:
                    strRet = "H263Level30";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263Level40:
                    strRet = "H263Level40";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263Level45:
                    strRet = "H263Level45";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263Level50:
                    strRet = "H263Level50";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263Level60:
                    strRet = "H263Level60";
                    break;
                case MediaCodecInfo.CodecProfileLevel.H263Level70:
                    strRet = "H263Level70";
                    break;
            }
        }
        else if (nzMimeType.equals("video/hevc"))
        {
            // HEVC levels come in main-tier and high-tier constants for each level number, and
            // each has its own case, so the returned name carries the tier as well as the level.
            switch (Level)
            {
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel1:
                    strRet = "HEVCMainTierLevel1";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel1:
                    strRet = "HEVCHighTierLevel1";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel2:
                    strRet = "HEVCMainTierLevel2";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel2:
                    strRet = "HEVCHighTierLevel2";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel21:
                    strRet = "HEVCMainTierLevel21";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel21:
                    strRet = "HEVCHighTierLevel21";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel3:
                    strRet = "HEVCMainTierLevel3";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel3:
                    strRet = "HEVCHighTierLevel3";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel31:
                    strRet = "HEVCMainTierLevel31";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel31:
                    strRet = "HEVCHighTierLevel31";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel4:
                    strRet = "HEVCMainTierLevel4";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel4:
                    strRet = "HEVCHighTierLevel4";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel41:
                    strRet = "HEVCMainTierLevel41";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel41:
                    strRet = "HEVCHighTierLevel41";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel5:
                    strRet = "HEVCMainTierLevel5";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel5:
                    strRet = "HEVCHighTierLevel5";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51:
                    strRet = "HEVCMainTierLevel51";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel51:
                    strRet = "HEVCHighTierLevel51";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel52:
                    strRet = "HEVCMainTierLevel52";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel52:
                    strRet = "HEVCHighTierLevel52";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel6:
                    strRet = "HEVCMainTierLevel6";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel6:
                    strRet = "HEVCHighTierLevel6";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel61:
                    strRet = "HEVCMainTierLevel61";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel61:
                    strRet = "HEVCHighTierLevel61";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel62:
                    strRet = "HEVCMainTierLevel62";
                    break;
                case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel62:
                    strRet = "HEVCHighTierLevel62";
                    break;
            }
        }
        else if (nzMimeType.equals("video/mpeg2"))
        {
            switch (Level)
            {
                case MediaCodecInfo.CodecProfileLevel.MPEG2LevelLL:
                    strRet = "MPEG2LevelLL";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG2LevelML:
                    strRet = "MPEG2LevelML";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG2LevelH14:
                    strRet = "MPEG2LevelH14";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG2LevelHL:
                    strRet = "MPEG2LevelHL";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG2LevelHP:
                    strRet = "MPEG2LevelHP";
                    break;
            }
        }
        else if (nzMimeType.equals("video/mp4v-es"))
        {
            switch (Level)
            {
                case MediaCodecInfo.CodecProfileLevel.MPEG4Level0:
                    strRet = "MPEG4Level0";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4Level0b:
                    strRet = "MPEG4Level0b";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4Level1:
                    strRet = "MPEG4Level1";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4Level2:
                    strRet = "MPEG4Level2";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4Level3:
                    strRet = "MPEG4Level3";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4Level3b:
                    strRet = "MPEG4Level3b";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4Level4:
                    strRet = "MPEG4Level4";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4Level4a:
                    strRet = "MPEG4Level4a";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4Level5:
                    strRet = "MPEG4Level5";
                    break;
                case MediaCodecInfo.CodecProfileLevel.MPEG4Level6:
                    strRet = "MPEG4Level6";
                    break;
            }
        }
        else if (nzMimeType.equals("video/x-vnd.on2.vp8"))
        {
            switch (Level)
            {
                case MediaCodecInfo.CodecProfileLevel.VP8Level_Version0:
                    strRet = "VP8Level_Version0";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP8Level_Version1:
                    strRet = "VP8Level_Version1";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP8Level_Version2:
                    strRet = "VP8Level_Version2";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP8Level_Version3:
                    strRet = "VP8Level_Version3";
                    break;
            }
        }
        else if (nzMimeType.equals("video/x-vnd.on2.vp9"))
        {
            switch (Level)
            {
                case MediaCodecInfo.CodecProfileLevel.VP9Level1:
                    strRet = "VP9Level1";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level11:
                    strRet = "VP9Level11";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level2:
                    strRet = "VP9Level2";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level21:
                    strRet = "VP9Level21";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level3:
                    strRet = "VP9Level3";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level31:
                    strRet = "VP9Level31";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level4:
                    strRet = "VP9Level4";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level41:
                    strRet = "VP9Level41";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level5:
                    strRet = "VP9Level5";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level51:
                    strRet = "VP9Level51";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level52:
                    strRet = "VP9Level52";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level6:
                    strRet = "VP9Level6";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level61:
                    strRet = "VP9Level61";
                    break;
                case MediaCodecInfo.CodecProfileLevel.VP9Level62:
                    strRet = "VP9Level62";
                    break;
            }
        }

        if (strRet.length() == 0)
        {
            // for now just return as hex
            strRet = "Type" + nzMimeType + ": Unknown profile " + Integer.toHexString(Level);
        }

        // The fallback puts the mime type right after "Type" with no space, so mime "audio/aac"
        // with level 2 gives "Typeaudio/aac: Unknown profile 2".
        return strRet;
    }

    /**
     * Names a CodecCapabilities color format constant; it takes no mime type and never returns an
     * empty string, because every value either hits a case or the default.
     */
    public static String colorFormatToString(int colorFormat)
    {
        String strRet;
        // All constants sit in one switch, and Java rejects duplicate case values, so each integer
        // maps to at most one name here.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatMonochrome:
                strRet = "COLOR_FormatMonochrome";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format8bitRGB332:
                strRet = "COLOR_Format8bitRGB332";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format12bitRGB444:
                strRet = "COLOR_Format12bitRGB444";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitARGB4444:
                strRet = "COLOR_Format16bitARGB4444";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitARGB1555:
                strRet = "COLOR_Format16bitARGB1555";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitRGB565:
                strRet = "COLOR_Format16bitRGB565";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitBGR565:
                strRet = "COLOR_Format16bitBGR565";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18bitRGB666:
                strRet = "COLOR_Format18bitRGB666";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18bitARGB1665:
                strRet = "COLOR_Format18bitARGB1665";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format19bitARGB1666:
                strRet = "COLOR_Format19bitARGB1666";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitRGB888:
                strRet = "COLOR_Format24bitRGB888";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitBGR888:
                strRet = "COLOR_Format24bitBGR888";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitARGB1887:
                strRet = "COLOR_Format24bitARGB1887";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format25bitARGB1888:
                strRet = "COLOR_Format25bitARGB1888";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitBGRA8888:
                strRet = "COLOR_Format32bitBGRA8888";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411Planar:
                strRet = "COLOR_FormatYUV411Planar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411PackedPlanar:
                strRet = "COLOR_FormatYUV411PackedPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                strRet = "COLOR_FormatYUV420Planar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                strRet = "COLOR_FormatYUV420PackedPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                strRet = "COLOR_FormatYUV420SemiPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Planar:
                strRet = "COLOR_FormatYUV422Planar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422SemiPlanar:
                strRet = "COLOR_FormatYUV422SemiPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr:
                strRet = "COLOR_FormatYCbYCr";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCrYCb:
                strRet = "COLOR_FormatYCrYCb";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatCbYCrY:
                strRet = "COLOR_FormatCbYCrY";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatCrYCbY:
                strRet = "COLOR_FormatCrYCbY";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Interleaved:
                strRet = "COLOR_FormatYUV444Interleaved";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer8bit:
                strRet = "COLOR_FormatRawBayer8bit";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer10bit:
                strRet = "COLOR_FormatRawBayer10bit";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer8bitcompressed:
                strRet = "COLOR_FormatRawBayer8bitcompressed";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitABGR8888:
                strRet = "COLOR_Format32bitABGR8888";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL2:
                strRet = "COLOR_FormatL2";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL4:
                strRet = "COLOR_FormatL4";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL8:
                strRet = "COLOR_FormatL8";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL16:
                strRet = "COLOR_FormatL16";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL24:
                strRet = "COLOR_FormatL24";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL32:
                strRet = "COLOR_FormatL32";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                strRet = "COLOR_FormatYUV420PackedSemiPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedSemiPlanar:
                strRet = "COLOR_FormatYUV422PackedSemiPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18BitBGR666:
                strRet = "COLOR_Format18BitBGR666";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24BitARGB6666:
                strRet = "COLOR_Format24BitARGB6666";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24BitABGR6666:
                strRet = "COLOR_Format24BitABGR6666";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
                strRet = "COLOR_FormatSurface";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                strRet = "COLOR_TI_FormatYUV420PackedSemiPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
                strRet = "COLOR_QCOM_FormatYUV420SemiPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                strRet = "COLOR_FormatYUV420Flexible";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Flexible:
                strRet = "COLOR_FormatYUV422Flexible";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Flexible:
                strRet = "COLOR_FormatYUV444Flexible";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBFlexible:
                strRet = "COLOR_FormatRGBFlexible";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBAFlexible:
                strRet = "COLOR_FormatRGBAFlexible";
                break;
            default:
                // An unlisted value becomes "UNKNOWN " plus lowercase hex; for example 300, if it
                // matches no case, gives "UNKNOWN 12c".
                strRet = "UNKNOWN " + Integer.toHexString(colorFormat);
        }
        return strRet;
    }

    /**
     * Writes a text report of every codec in MediaCodecList, one line per call to
     * QzClientAndroid.nativeExecuteConsoleCommandResponse. Each codec gets its index, name,
     * encoder flag and comma-joined supported types. Each type then gets its profile/level pairs,
     * color formats, instance limit, default format, mime type, and audio, video and encoder
     * details. Label indentation shows nesting: codec lines at 0 or 4 spaces, per-type lines at 8.
     */
    public static void dumpCodecs ()
    {
        // getCodecCount and getCodecInfoAt form the index-based MediaCodecList API; i runs from 0
        // to count - 1, and each index is logged so lines can be tied back to a codec.
        int iCount = MediaCodecList.getCodecCount();

        // dump all the android codecs
        for (int i = 0; i < iCount; i++)
        {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

            QzClientAndroid.nativeExecuteConsoleCommandResponse("dumpCodecs  index                                        = " + i);
            QzClientAndroid.nativeExecuteConsoleCommandResponse("dumpCodecs.Name                                          = " + info.getName());
            QzClientAndroid.nativeExecuteConsoleCommandResponse("    dumpCodecs.isEncoder                                 = " + info.isEncoder());

            // Types are joined with ", " by adding the separator only once the builder already
            // holds text, so ["video/avc", "video/hevc"] becomes "video/avc, video/hevc" with no
            // leading or trailing comma.
            StringBuilder builder = new StringBuilder();
            String[] strList = info.getSupportedTypes();
            // A null type array prints sNULLArray on the SupportedTypes line and also skips the
            // whole per-type section below, which tests strList again.
            if (strList != null)
            {
                for (String str : strList)
                {
                    if (builder.length() > 0)
                    {
                        builder.append(", ");
                    }
                    builder.append(str);
                }
            }
            else
            {
                builder.append(sNULLArray);
            }

            QzClientAndroid.nativeExecuteConsoleCommandResponse("    dumpCodecs.SupportedTypes                            = " + builder.toString());


            // if we have a list of supported types
            if (strList != null)
            {
                for (String str : strList)
                {
                    QzClientAndroid.nativeExecuteConsoleCommandResponse("    dumpCodecs.SupportedType                             = " + str);

                    MediaCodecInfo.CodecCapabilities codecCapabilities;
                    try
                    {
                        // getCapabilitiesForType throws IllegalArgumentException for a type the
                        // codec does not support; any exception here skips only this type, after
                        // its SupportedType line has already been written.
                        codecCapabilities = info.getCapabilitiesForType(str);
                    }
                    catch ( Exception  e)
                    {
                        continue;

                    }

                    // if we have a list of profile level supported codecs
                    MediaCodecInfo.CodecProfileLevel[] profileLevels = codecCapabilities.profileLevels;
                    if (profileLevels != null)
                    {
                        for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels)
                        {
                            // Both helpers return an empty string only for a zero value or an
                            // empty type string; any other value yields a name or a hex fallback.
                            // The "Unknown" branches below are therefore reached only through a
                            // zero profile or level: profile 8 with level 0 takes the profile-only
                            // branch and prints "Unknown Level (0)".
                            String strLevel = codecLevelToString(str, profileLevel.level);
                            String strProfile = codecProfileToString(str, profileLevel.profile);

                            // Each branch prints both the name and the raw integer in parentheses,
                            // so the numeric value is kept even when the name is a fallback
                            // string.
                            if (strProfile.length() > 0 &&
                                strLevel.length() > 0)
                            {
                                QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.profileLevel                          = " + strProfile.toString() + " (" + profileLevel.profile + "), " + strLevel + "(" + profileLevel.level + ")");
                            }
                            else if (strProfile.length() > 0)
                            {
                                QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.profile                               = " + strProfile.toString() + " (" + profileLevel.profile + "), " + "Unknown Level (" + profileLevel.level + ")");
                            }
                            else if (strLevel.length() > 0)
                            {
                                QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Levels                                = Unknown Profile (" + profileLevel.profile + "), " + strLevel.toString() + " (" + profileLevel.level + ")");
                            }
                            else
                            {
                                QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.profileLevel                          = Unknown profile (" + profileLevel.profile + "), " + "unknown level (" + profileLevel.level + ")");
                            }
                        } //end for each profile level of this type
                    } //end if we have a list of profile levels for this type


                    //ColorFormats
                    builder = new StringBuilder();
                    // builder is replaced with a fresh one for each type so the color format list
                    // does not pick up text from the supported-types line or from an earlier type.
                    int[] colorFormats = codecCapabilities.colorFormats;
                    if (colorFormats != null)
                    {
                        for (int colorFormat : colorFormats)
                        {
                            if (builder.length() > 0)
                            {
                                builder.append(", ");
                            }
                            builder.append(colorFormatToString(colorFormat));
                        }
                    }
                    else
                    {
                        builder.append(sNULLArray);
                    }


                    // builder holds either names or sNULLArray unless colorFormats is a
                    // zero-length array, in which case it stays empty and the colorFormats line is
                    // left out.
                    if (builder.length() > 0)
                    {
                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.colorFormats                          = " + builder.toString());
                    }

                    // getMaxSupportedInstances is logged as a plain count of how many codec
                    // instances of this type the platform reports it can run at once.
                    int max = codecCapabilities.getMaxSupportedInstances();
                    QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.MaxSupportedInstances                 = " + max);

                    // MediaFormat is printed through its toString, which lists the default keys
                    // and values for this type in one line.
                    MediaFormat defMediaFormat = codecCapabilities.getDefaultFormat();
                    QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.defaultFormat                         = " + defMediaFormat);


                    // str is reassigned to the capabilities' own mime type; this changes only the
                    // local copy for this iteration, so the for-each loop still moves on to the
                    // next supported type.
                    str = codecCapabilities.getMimeType();
                    QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.MimeType                              = " + str);


                    //********************************
                    //  audio
                    //********************************
                    MediaCodecInfo.AudioCapabilities    audioCapabilities    = null;
                    try
                    {
                        // getAudioCapabilities returns null for non-audio codecs, and the empty
                        // catch maps a thrown exception to null as well, so the YES/NO line below
                        // cannot tell the two apart.
                        audioCapabilities = codecCapabilities.getAudioCapabilities();
                    }
                    catch ( Exception  e)
                    {
                    }


                    //********************************
                    //  video
                    //********************************
                    MediaCodecInfo.VideoCapabilities     videoCapabilities    = null;
                    try
                    {
                        videoCapabilities = codecCapabilities.getVideoCapabilities();
                    }
                    catch ( Exception  e)
                    {
                    }


                    //********************************
                    //  encoder
                    //********************************
                    MediaCodecInfo.EncoderCapabilities  encoderCapabilities  = null;
                    try
                    {
                        // getEncoderCapabilities returns null for decoders; like the audio and
                        // video lookups, an exception is swallowed and also leaves null.
                        encoderCapabilities = codecCapabilities.getEncoderCapabilities();
                    }
                    catch ( Exception  e) {}


                    // Only audio and video presence get YES/NO lines; encoder presence shows only
                    // through the ComplexityRange line at the end of this type's block.
                    QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Audio                                 = " + ((audioCapabilities      != null) ? "YES" : "NO"));

                    QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Video                                 = " + ((videoCapabilities      != null) ? "YES" : "NO"));


                    if (audioCapabilities != null)
                    {
                        Range<Integer> range;
                        // android.util.Range prints as "[lower, upper]", so a bitrate range
                        // appears as two bounds in brackets.
                        range = audioCapabilities.getBitrateRange();
                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Audio.BitrateRange                    = " + range.toString());

                        int iChannelCount;
                        iChannelCount = audioCapabilities.getMaxInputChannelCount();
                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Audio.MaxInputChannelCount            = " + iChannelCount);


                        builder = new StringBuilder();
                        try
                        {
                            // getSupportedSampleRateRanges is called twice, once for the null test
                            // and once to iterate; an exception from either call appends
                            // sNULLArray after whatever ranges were already added.
                            if (audioCapabilities.getSupportedSampleRateRanges() != null)
                            {
                                for (Range<Integer> sampleRange : audioCapabilities.getSupportedSampleRateRanges())
                                {
                                    if (builder.length() > 0)
                                    {
                                        builder.append(", ");
                                    }
                                    builder.append(sampleRange.toString());
                                }
                            }
                            else
                            {
                                builder.append(sNULLArray);
                            }
                        }
                        catch ( Exception  e)
                        {
                            builder.append(sNULLArray);
                        }


                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Audio.SupportedSampleRateRanges       = " + builder);


                        builder = new StringBuilder();
                        try
                        {
                            // A null result from getSupportedSampleRates prints "NULL array" even
                            // when the ranges line above listed values, so the two lines are read
                            // together.
                            if (audioCapabilities.getSupportedSampleRates() != null)
                            {
                                for (int iSampleRate : audioCapabilities.getSupportedSampleRates())
                                {
                                    if (builder.length() > 0)
                                    {
                                        builder.append(", ");
                                    }
                                    builder.append(Integer.toString(iSampleRate));
                                }
                            }
                            else
                            {
                                builder.append(sNULLArray);
                            }
                        }
                        catch ( Exception  e)
                        {
                            builder.append(sNULLArray);
                        }


                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Audio.SupportedSampleRateRates        = " + builder);
                    }// end getAudioCapabilities

                    if (videoCapabilities != null)
                    {
                        Range<Integer> range;
                        // These video queries have no catch around them, so an exception from any
                        // of them propagates out of dumpCodecs and ends the report at this codec.
                        // Frame rates, widths and heights are ranges printed through string
                        // concatenation.
                        range = videoCapabilities.getBitrateRange();
                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Video.BitrateRange                    = " + range.toString());

                        int iHeightAlignment;
                        iHeightAlignment = videoCapabilities.getHeightAlignment();
                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Video.HeightAlignment                 = " + iHeightAlignment);

                        Range<Integer> rangeD;
                        rangeD = videoCapabilities.getSupportedFrameRates();
                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Video.SupportedFrameRates             = " + rangeD);

                        range = videoCapabilities.getSupportedWidths();
                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Video.SupportedWidths                 = " + range);

                        range = videoCapabilities.getSupportedHeights();
                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Video.SupportedHeights                = " + range);

                        int iWidthAlignment;
                        iWidthAlignment = videoCapabilities.getWidthAlignment();
                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Video.WidthAlignment                  = " + iWidthAlignment);
                    }//end get videoCapabilities

                    if (encoderCapabilities != null)
                    {
                        Range<Integer> range;
                        // Complexity range is shown only for codecs that returned encoder
                        // capabilities, using the same "[lower, upper]" form.
                        range = encoderCapabilities.getComplexityRange();
                        QzClientAndroid.nativeExecuteConsoleCommandResponse("        dumpCodecs.Encode.ComplexityRange                = " + range.toString());
                    }

                }
            }
        }

    }

    /**
     * Wraps the path in a File; an empty or nonexistent path returns true because a missing
     * directory counts as already removed, and a null path throws from the File constructor.
     */
    static public boolean removeDirectory(String path)
    {
        return removeDirectory(new File(path));
    }

    /**
     * Deletes dir and everything beneath it, depth first, and returns true when dir ends up gone
     * or never existed. It stops at the first entry that cannot be deleted and returns false, so
     * entries already removed stay removed and the rest stay in place. A regular file passed as
     * dir is not deleted and gives false.
     */
    static public boolean removeDirectory(File dir)
    {
        if (dir == null)
        {
            return false;
        }

        if (!dir.exists())
        {
            return true;
        }

        if (dir.isDirectory() == false)
        {
            return false;
        }

        // list() returns null on an I/O error; the loop is then skipped, and the final delete()
        // fails with false if the directory still has entries.
        String[] children = dir.list();
        if (children != null)
        {
            for (int x=0; x < children.length; x++)
            {
                File child = new File(dir, children[x]);
                // Subdirectories recurse before the parent is deleted, because a directory must be
                // empty to delete; removing a tree a/b/c starting from a makes nested calls for b
                // and then c.
                if (child.isDirectory())
                {
                    boolean success = removeDirectory(child);

                    if (!success)
                    {
                        return false;
                    }
                }
                else
                {
                    boolean success = child.delete();
                    if (success == false)
                    {
                        return false;
                    }
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    // remove all the entries in a directory, keeping the directory itself
    static public boolean removeDirectoryContents(File dir)
    {
        // Same checks and walk as removeDirectory, except dir itself is kept and each entry is
        // logged before removal. A missing dir or an empty one gives true, a non-directory gives
        // false, and the first failed deletion stops the walk with false. The first log line
        // prints "null" for a null dir before the null check returns.
        QzLog.Log.i("removeContentsDirectory " + dir);
        if (dir == null)
        {
            return false;
        }

        if (!dir.exists())
        {
            return true;
        }

        if (dir.isDirectory() == false)
        {
            return false;
        }

        String[] children = dir.list();
        if (children != null)
        {
            for (int x = 0; x < children.length; x++)
            {
                File child = new File(dir, children[x]);

                QzLog.Log.i("    removing entry " + child);

                if (child.isDirectory())
                {
                    // Subdirectories are removed whole through removeDirectory, which deletes the
                    // subdirectory itself as well as its contents; only dir is kept.
                    boolean success = removeDirectory(child);

                    if (!success)
                    {
                        return false;
                    }
                }
                else
                {
                    boolean success = child.delete();
                    if (success == false)
                    {
                        return false;
                    }
                }
            }
        }

        // Reaching here means every listed entry was deleted, or list() returned null and there
        // was nothing to walk.
        return true;
    }

    /**
     * Picks an identifier in priority order: the caller-supplied id, the hardware address of the
     * first non-loopback network interface that reports one, the ANDROID_ID setting, and finally a
     * random UUID. An empty string or the literal "020000000000" is rejected at every stage and
     * passed on to the next source. strUserDeviceId must not be null, since equals is called on
     * it.
     */
    static public String getDeviceId(Context context, String strUserDeviceId)
    {
        QzLog.Log.i("NzPlayerActivity.setDeviceId strUserDeviceId=\"" + strUserDeviceId + "\"");
        // The supplied id is returned unchanged when it is neither empty nor "020000000000"; no
        // other format check is made.
        if (!strUserDeviceId.equals("") &&
                !strUserDeviceId.equals("020000000000"))
        {
            return strUserDeviceId;
        }
        String hardwareAddress = null;
        try {
            // getNetworkInterfaces can return null when no interfaces exist, and Collections.list
            // then throws; that, like any other failure in this block, is swallowed and leaves
            // hardwareAddress null for the next fallback.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces)
            {
                if (networkInterface.isLoopback())
                {
                    continue;
                }

                // Interfaces whose hardware address is null are skipped; the first non-null
                // address ends the search, even a zero-length one, which gives an empty string and
                // so falls through to ANDROID_ID.
                byte[] addr = networkInterface.getHardwareAddress();

                if (addr != null)
                {
                    StringBuilder buf = new StringBuilder();
                    for (int idx = 0; idx < addr.length; idx++)
                    {
                        // %02X writes each byte as two uppercase hex digits and treats negative
                        // bytes as unsigned, so bytes 0x0A and 0xFF append "0AFF"; a six-byte
                        // address becomes twelve characters with no separators.
                        buf.append(String.format("%02X", addr[idx]));
                    }
                    hardwareAddress = buf.toString();
                    QzLog.Log.i("NzPlayerActivity.setDeviceId hw addr=" + hardwareAddress);
                    // Only the first qualifying interface is used, so on a device with several
                    // adapters the result depends on the order getNetworkInterfaces returns them
                    // in.
                    break;
                }
            }
        }
        catch (Exception e) {}

        // if null or empty or the placeholder address "020000000000"
        if ((hardwareAddress == null) ||
            (hardwareAddress.equals("")) ||
            (hardwareAddress.equals("020000000000")))
        {
            // set to Android ID Settings.Secure.ANDROID_ID
            hardwareAddress = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID is read through the context's ContentResolver; if it comes back null,
            // empty or equal to "020000000000", the UUID step below takes over.
            QzLog.Log.i("NzPlayerActivity.setDeviceId to ANDROID_ID=" + hardwareAddress);
        }

        // if still empty
        if ((hardwareAddress == null) ||
            (hardwareAddress.equals("")) ||
            (hardwareAddress.equals("020000000000")))
        {
            // use UUID
            hardwareAddress = UUID.randomUUID().toString();
            // randomUUID produces a new value on each call, so when this step is reached repeated
            // calls return different ids unless the caller stores the first one.
            QzLog.Log.i("NzPlayerActivity.setDeviceId to UUID=" + hardwareAddress);
        }

        // A last check logs when no acceptable value was found; the method still returns whatever
        // hardwareAddress holds at that point.
        if ((hardwareAddress == null) ||
            (hardwareAddress.equals("")) ||
            (hardwareAddress.equals("020000000000")))
        {
            // even UUID failed, tell user cannot set it
            QzLog.Log.i("NzPlayerActivity.setDeviceId unable to set mac addr");
        }

        // The returned string is whichever source first passed the checks above: the caller's id,
        // a hex hardware address, the ANDROID_ID value or a UUID string.
        return hardwareAddress;
    } // end getDeviceId

}
