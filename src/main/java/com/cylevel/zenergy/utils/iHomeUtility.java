/*
 * Collects helpers for the UI and the device's text protocol. It has a progress dialog kept in one
 * instance field, hex and decimal string conversions, a fixed-width string splitter, and readers
 * of the current local time in raw and display forms. It also builds the FM frequency list for the
 * device's stored radio country, and offers a text-input dialog that reports through a
 * CompletionHandler. showProgress and hideProgress share progressBar, so they must be called on
 * the same instance. Each time helper reads the clock on its own, so values from consecutive calls
 * can straddle a minute or hour boundary.
 */
package com.cylevel.zenergy.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cylevel.zenergy.R;
import com.cylevel.zenergy.manager.IBluetoothManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class iHomeUtility {
    /**
     * Null until showProgress runs and replaced on each call; hideProgress acts only on whichever
     * dialog was stored last.
     */
    ProgressDialog progressBar;

    public void showProgress(Context mContext) {
        progressBar = new ProgressDialog(mContext, R.style.CircularProgress);
        progressBar.setCancelable(true);
        // Makes the dialog window's default background transparent, leaving only what the
        // CircularProgress style draws.
        progressBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressBar.show();

    }

    public void hideProgress() {
        // The null check lets hideProgress be called before any showProgress without throwing.
        if (progressBar != null)

            progressBar.dismiss();
    }

    /**
     * Produces base-16 text padded to two digits, then upper-cased: 10 becomes "a", then "0a",
     * then "0A", and 255 becomes "FF". Values above 255 give more digits. A negative value keeps
     * its minus sign, and since -1 gives "-1" of length 2, it is not padded.
     */
    public String convertToHex(int i) {
        String hexString = Integer.toString(i, 16);

        if ((hexString.length()) == 1)

            hexString = "0" + hexString;
        return hexString.toUpperCase();
    }

    /**
     * Parses the argument as hex and returns its decimal text padded to two digits: "0A" gives 10
     * and "10", "05" gives "05", "FF" gives "255". Input that is not hex throws
     * NumberFormatException.
     */
    public String convertToString(String integer) {
        String it = "";
        int number = Integer.parseInt(integer, 16);   //for hex to int
        it = number + "";

        if (it.length() == 1)
            it = "0" + it;
        return it;
    }

    /**
     * The 0x prefix makes Integer.decode read the string as hex, so "1F" gives 31. Empty input, or
     * a leading minus that lands after the prefix, throws NumberFormatException.
     */
    public int convertToInt(String string) {
        return Integer.decode("0x" + string);
    }

    /**
     * Cuts s into chunks of interval characters, with the last chunk holding the remainder. For
     * "A1B2C" with interval 2, ceil(2.5) gives 3 slots: "A1", "B2", "C". s must be non-empty: for
     * "" the array has length 0 and the final write goes to index -1.
     */
    public String[] splitStringEvery(String s, int interval) {
        int arrayLength = (int) Math.ceil(((s.length() / (double) interval)));
        String[] result = new String[arrayLength];

        int j = 0;
        int lastIndex = result.length - 1;
        for (int i = 0; i < lastIndex; i++) {
            result[i] = s.substring(j, j + interval);
            j += interval;
        } //Add the last bit
        // The last slot takes everything from j onward, so a tail shorter than interval needs no
        // extra bounds arithmetic.
        result[lastIndex] = s.substring(j);

        return result;
    }

    /**
     * HOUR_OF_DAY is 0 to 23 in the default time zone, unlike the 12-hour value from
     * getDisplayDeviceHours.
     */
    public int getDeviceHours() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public int getDeviceMinutes() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        return cal.get(Calendar.MINUTE);
    }

    public int getDeviceSeconds() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        return cal.get(Calendar.SECOND);
    }

    /**
     * Converts to 12-hour form by subtracting 12 only above noon: 13 gives "1", 12 stays "12", and
     * hour 0 returns "0" because 0 is not above 12. The result is not zero-padded.
     */
    public String getDisplayDeviceHours() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour > 12) {
            hour = hour - 12;
        }
        return hour + "";
    }

    /**
     * Pads single-digit minutes with a leading zero, so 7 gives "07" and 42 stays "42".
     */
    public String getDisplayDeviceMinutes() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int minute = cal.get(Calendar.MINUTE);
        String minuteString = minute + "";
        if (minuteString.length() == 1) {
            minuteString = "0" + minute;
        }
        return minuteString;
    }

    /**
     * Uses the same two-digit padding as the minutes, so 5 gives "05".
     */
    public String getDisplayDeviceSeconds() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int second = cal.get(Calendar.SECOND);
        String secondString = second + "";
        if (secondString.length() == 1) {
            secondString = "0" + second;
        }
        return secondString;
    }

    /**
     * Decides from the 24-hour value: 12 to 23 gives PM and 0 to 11 gives AM, the same split as
     * getDeviceAMPM.
     */
    public String getDisplayDeviceAMPM() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int AMPM = cal.get(Calendar.HOUR_OF_DAY);

        if (AMPM >= 12)
            return "PM";
        else
            return "AM";
    }

    /**
     * Calendar.AM_PM is 0 for Calendar.AM, so 0 maps to "AM" and 1 to "PM".
     */
    public String getDeviceAMPM() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int AMPM = cal.get(Calendar.AM_PM);

        if (AMPM == 0)
            return "AM";
        else
            return "PM";
    }

    private String convertValueToHex(int value) {
        iHomeUtility iHomeUtility = new iHomeUtility();
        String hexValue = iHomeUtility.convertToHex(value);
        if (hexValue.length() == 1)
            hexValue = "0" + hexValue;
        return hexValue;
    }

    /**
     * Turns each number from the table matching the stored radio country into wheel text. A
     * numeric country code other than the five compared values leaves the list empty.
     */
    public List<String> applyFMValues(IBluetoothManager bluetoothManager) {
        List<String> wheelList = new ArrayList<>();
        try {
            int country = Integer.parseInt(bluetoothManager.getZenergyDevice().getRadioCountry());
            if (country == iHomeCommand.RadioCountry.USA.getValue()) {
                for (int i = 0; i < iHomeCommand.fmUsa.length; i++)
                    wheelList.add(iHomeCommand.fmUsa[i] + "");

            } else if (country == iHomeCommand.RadioCountry.EUROPE.getValue()) {
                for (int i = 0; i < iHomeCommand.fmEurope.length; i++)
                    wheelList.add(iHomeCommand.fmEurope[i] + "");

            } else if (country == iHomeCommand.RadioCountry.JAPAN.getValue()) {
                for (int i = 0; i < iHomeCommand.fmJapan.length; i++)
                    wheelList.add(iHomeCommand.fmJapan[i] + "");

            } else if (country == iHomeCommand.RadioCountry.AUSTRALIA.getValue()) {
                for (int i = 0; i < iHomeCommand.fmAustralia.length; i++)
                    wheelList.add(iHomeCommand.fmAustralia[i] + "");

            } else if (country == iHomeCommand.RadioCountry.CHINA.getValue()) {
                for (int i = 0; i < iHomeCommand.fmChina.length; i++)
                    wheelList.add(iHomeCommand.fmChina[i] + "");

            }
        } catch (Exception e) {
            // Reached when the country can't be read or parsed, such as a null or non-numeric
            // string, or a failing device lookup; the USA table is the fallback.
            for (int i = 0; i < iHomeCommand.fmUsa.length; i++)
                wheelList.add(iHomeCommand.fmUsa[i] + "");
        }
        return wheelList;
    }

    /**
     * Posts to the main looper, so it can be called from any thread. completion gets the trimmed
     * text from the positive button and null from Cancel or the back key. Null title or message
     * is left out. An inputType of 0 or less keeps the EditText default.
     */
    public static void textAlertWithCompletion(final Context context, String title, String message, final int inputType, String positiveButtonTitle, @NonNull final CompletionHandler completion) {
        // Any thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    // Set up the input
                    final EditText et = new EditText(context);
                    // The field starts pre-filled, so pressing the positive button without editing
                    // hands that fixed text to completion.
                    et.setText("http://firmware.example/media/uploads/SUDS/firmware/2017/06/22/0.68/iZBT10_v0.68_13137_0610.ota");
                    if (inputType > 0) {
                        et.setInputType(inputType);
                    }
                    if (title != null) {
                        builder.setTitle(title);
                    }
                    if (message != null) {
                        builder.setMessage(message);
                    }
                    builder.setView(et);
                    // Posting the keyboard request defers it until this runnable finishes, after
                    // alert.show(); SHOW_IMPLICIT is only a request the system may ignore.
                    et.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    // Single-line mode keeps the answer on one line, and trim() later strips
                    // surrounding spaces.
                    et.setSingleLine();
                    // Set up the buttons
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            completion.handle(null);

                        }
                    });
                    builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // "  abc  " becomes "abc". A cleared field yields "" rather than null,
                            // so callers can tell an empty answer from a cancel.
                            String text = et.getText().toString().trim();
                            completion.handle(text);

                        }
                    });

                    // The back key cancels the dialog, and completion gets null as from Cancel.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            completion.handle(null);
                        }
                    });
                    AlertDialog alert = builder.create();
                    // Touches outside the dialog do not close it, so only the two buttons or the
                    // back key end it, each calling completion once.
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                } catch (Exception ex) {
                    // If building or showing the dialog fails, completion still receives null, so
                    // the caller gets a result on every path.
                    completion.handle(null);

                }
            }
        });
    }

}
