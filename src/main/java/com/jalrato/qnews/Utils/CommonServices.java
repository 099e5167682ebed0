/*
 * Static helpers used across the app: a network check, a screen-size query, YouTube id extraction
 * from a URL, email validation, soft-keyboard hiding, and one shared progress dialog. The dialog
 * lives in the static sProgressDialog, so displayProgressDailogCustom and hideProgressDialog work
 * as a pair: the first creates and stores it, the second dismisses it and clears the field. No
 * other state is shared between the helpers.
 */
package com.jalrato.qnews.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Pattern;

public class CommonServices {
    /**
     * One field for all callers and contexts; it holds the dialog from a show until
     * hideProgressDialog clears it, and the dialog keeps the context it was built with.
     */
    private static ProgressDialog sProgressDialog;
    /**
     * Case-insensitive, so lowercase addresses match. The top-level domain must
     * be 2 to 6 letters.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public static boolean isOnline(Context context) {
        // getActiveNetworkInfo returns null when no network is active, so null counts as offline;
        // a network that exists but is not yet connected also gives false.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /** Returns the screen width and a third of the screen height, in pixels. */
    public static Integer[] getScreenResolution(Context context) {
        Integer[] resolution = new Integer[2];
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        resolution[0] = Integer.valueOf(width);
        resolution[1] = Integer.valueOf(height / 3);
        return resolution;
    }

    public static String extractYoutubeVideoID(String url) {
        return url.substring(url.indexOf("embed") != -1 ? url.indexOf("embed") + 6 : url.indexOf("watch") != -1 ? url.indexOf("watch") + 8 : url.indexOf("youtu.be") + 9);
    }

    public static void hideProgressDialog() {
        ProgressDialog progressDialog = sProgressDialog;
        // A dialog that exists but is not showing is left in the field here; the field is cleared
        // only after a dismiss attempt.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached; the exception is printed and the field is still cleared below.
                sProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            sProgressDialog = null;
        }
    }

    /**
     * Only one dialog exists at a time: the call does nothing while one is showing, and nothing
     * when context is null. If show() fails with BadTokenException,
     * sProgressDialog stays set but is not showing, so the next call replaces it.
     */
    public static void displayProgressDailogCustom(Context context, String title, String message, CancellationSignal.OnCancelListener onCancelListener, boolean cancelable) {
        ProgressDialog progressDialog = sProgressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (context != null) {
            // On API 11 and newer the dialog uses the platform Holo light dialog theme through a
            // ContextThemeWrapper; older versions use the context's own theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sProgressDialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                sProgressDialog = new ProgressDialog(context);
            }
            sProgressDialog.setMessage(message);
            // The title is set only when non-empty, so a null or "" title gives a dialog with just
            // the message.
            if (!TextUtils.isEmpty(title)) {
                sProgressDialog.setTitle(title);
            }
            sProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            sProgressDialog.setCancelable(cancelable);
            if (onCancelListener != null) {
                // Adapts the CancellationSignal listener to the dialog's cancel callback; the user
                // can only trigger it when cancelable is true.
                sProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancelListener.onCancel();
                    }
                });
            }
            try {
                sProgressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean validate(String email) {
        return VALID_EMAIL_ADDRESS_REGEX.matcher(email).find();
    }

    public static void hideKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cast needs context to be an AppCompatActivity; any other Context throws
        // ClassCastException. With no focused view there is no window token, so nothing is hidden.
        View currentFocus = ((AppCompatActivity) context).getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
}
