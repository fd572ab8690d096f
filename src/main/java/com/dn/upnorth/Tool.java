package com.dn.upnorth;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * Small helpers shared by the screens.
 */
public class Tool {

    private static final String TAG = "UpNorth";

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with the message that the user cannot dismiss; the caller shows and dismisses it.
     */
    public static AlertDialog createLoadingDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .create();
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * A stored amount with the formatter's grouping, or the text as it is when it is not a whole
     * number, such as "" for a month that has no amount yet.
     */
    public static String formatAmount(DecimalFormat formatter, String amount) {
        try {
            return formatter.format(Long.parseLong(amount));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
