/*
 * Sends messages to logcat and, optionally, to a text file. Every errorLog, warningLog, debugLog
 * and infoLog overload forwards to writeLog with its level, and passes an empty tag when none is
 * given. The overloads without a Context also pass false, which turns file saving off. writeLog
 * drops everything when ShowLog is false, replaces an empty or null tag with TAG, and picks the
 * Log method for the level. If file saving was asked for and storage write permission is granted,
 * it appends a timestamped line through writeLogInFile to a folder chosen by getFolderPath.
 */
package com.evtalor.autograph.utills;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Logger {
    /**
     * Global switch read on each call; false silences both logcat and file output.
     */
    public static boolean ShowLog = true;
    public static String TAG = "WorkApp";
    public static String AppConstants = "appconstants";
    public static String FOLDER_NAME = "WorkApp";

    public static void errorLog(String message) {
        writeLog(null, "", message, LogOptions.eERROR, false);
    }

    public static void errorLog(String tag, String message) {
        writeLog(null, tag, message, LogOptions.eERROR, false);
    }

    public static void errorLog(Context mContext, String tag, String message, boolean file) {
        writeLog(mContext, tag, message, LogOptions.eERROR, file);
    }

    public static void errorLog(Context mContext, String message, boolean saveInFile) {
        writeLog(mContext, "", message, LogOptions.eERROR, saveInFile);
    }

    public static void warningLog(String message) {
        writeLog(null, "", message, LogOptions.eWARNING, false);
    }

    public static void warningLog(String tag, String message) {
        writeLog(null, tag, message, LogOptions.eWARNING, false);
    }

    public static void warningLog(Context mContext, String tag, String message, boolean saveInFile) {
        writeLog(mContext, tag, message, LogOptions.eWARNING, saveInFile);
    }

    public static void warningLog(Context mContext, String message, boolean saveInFile) {
        writeLog(mContext, "", message, LogOptions.eWARNING, saveInFile);
    }

    public static void debugLog(String message) {
        writeLog(null, "", message, LogOptions.eDEBUG, false);
    }

    public static void debugLog(String tag, String message) {
        writeLog(null, tag, message, LogOptions.eDEBUG, false);
    }

    public static void debugLog(Context mContext, String tag, String message, boolean saveInFile) {
        writeLog(mContext, tag, message, LogOptions.eDEBUG, saveInFile);
    }

    public static void debugLog(Context mContext, String message, boolean saveInFile) {
        writeLog(mContext, "", message, LogOptions.eDEBUG, saveInFile);
    }

    public static void infoLog(String message) {
        writeLog(null, "", message, LogOptions.eINFO, false);
    }

    public static void infoLog(String tag, String message) {
        writeLog(null, tag, message, LogOptions.eINFO, false);
    }

    public static void infoLog(Context mContext, String tag, String message, boolean saveInFile) {
        writeLog(mContext, tag, message, LogOptions.eINFO, saveInFile);
    }

    public static void infoLog(Context mContext, String message, boolean saveInFile) {
        writeLog(mContext, "", message, LogOptions.eINFO, saveInFile);
    }

    /**
     * Precondition: mContext must be non-null whenever saveInFile is true, since the permission
     * check below uses it.
     */
    private static void writeLog(Context mContext, String tag, String message, LogOptions logOptions, boolean saveInFile) {
        if (!ShowLog) {
            return;
        }

        // Overloads without a tag pass "", so those messages appear under TAG.
        if (tag == null || tag.length() <= 0) {
            tag = TAG;
        }
        if (logOptions == LogOptions.eDEBUG) {
            Log.d(tag, message);

        } else if (logOptions == LogOptions.eINFO) {
            Log.i(tag, message);

        } else if (logOptions == LogOptions.eWARNING) {
            Log.w(tag, message);

        } else if (logOptions == LogOptions.eERROR) {
            Log.e(tag, message);

        }
        // The && short-circuits, so the permission check, and its need for a Context, runs only
        // when saveInFile is true. Without the permission the message is quietly left out of the
        // file.
        if (saveInFile && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            writeLogInFile(message);
        }
    }


    /**
     * Opens and closes the file on each call, appending one line in the form "dd MMM yyyy hh:mma :
     * message".
     */
    private static void writeLogInFile(String message) {
        File folder = getFolderPath();
        String date = getDateTimeInString(System.currentTimeMillis(), false);
        String error = date + " : " + message;
        File logFile = new File(folder + File.separator + "log.text");
        // Failures here and in the write below are only printed, so no exception reaches the
        // caller and the line is lost.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // true to append to the file
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(error);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * mkdir creates only the final directory level, not missing parents.
     */
    private static File getFolderPath() {

        File folder = null;
        // The data-directory branch runs only when the storage state is null. Otherwise the folder
        // is WorkApp under the external storage root, written as a literal rather than through
        // FOLDER_NAME.
        if (Environment.getExternalStorageState() == null) {
            folder = new File(Environment.getDataDirectory() + File.separator + FOLDER_NAME + File.separator);
            if (!folder.exists()) {
                folder.mkdir();
            }
        } else if (Environment.getExternalStorageState() != null) {
            folder = new File(Environment.getExternalStorageDirectory() + "/WorkApp/");
            if (!folder.exists()) {
                folder.mkdir();
            }
        }
        return folder;
    }

    public enum LogOptions {
        eDEBUG, eINFO, eWARNING, eERROR;
    }

    /**
     * The pattern uses a 12-hour clock with an AM/PM marker, in the device's default time zone.
     */
    private static String getDateTimeInString(long milliSeconds, boolean isOnlyDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mma");

        Calendar in = Calendar.getInstance();
        formatter.setTimeZone(in.getTimeZone());
        String dateTime = formatter.format(new Date(milliSeconds));

        // The formatted text has four space-separated parts, so this returns only the two-digit
        // day of month. writeLogInFile passes false and gets the full string.
        if (isOnlyDate) {
            String[] parts = dateTime.split(" ");
            return parts[0];
        }

        return dateTime;
    }

}
