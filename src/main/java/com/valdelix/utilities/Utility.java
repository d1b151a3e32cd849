package com.valdelix.utilities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.activities.MainActivity;
import com.valdelix.helpers.LogHelper;
import com.valdelix.models.Bank;
import com.valdelix.persianmaterialdatetimepicker.utils.PersianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    private static final String RIAL = " ریال";
    private static final String PREF_FIRST_RUN = "first_run";
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first).
     */
    private static final String[] WEEK_DAYS = {
            "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه", "پنج\u200cشنبه", "جمعه", "شنبه"
    };

    private Utility() {
    }

    /**
     * Latin digits grouped by ",", e.g. 1250000 gives "1,250,000" (" ریال" appended if asked).
     */
    public static String numberToMoneyFormat(long amount, boolean withCurrency) {
        String number = String.format(Locale.US, "%,d", amount);
        return withCurrency ? number + RIAL : number;
    }

    /**
     * The first run of digits in the text, e.g. 1520000000000 for "/Date(1520000000000+0330)/",
     * or the default value when there is none.
     */
    public static Long extractNumber(String text, int defaultValue) {
        String digits = extractDigits(text);
        return digits.isEmpty() ? (long) defaultValue : Long.parseLong(digits);
    }

    /**
     * The first run of digits in the text, leading zeros kept, in Latin digits (so
     * "۰۱۲" gives "012"); empty when there is none.
     */
    public static String extractDigits(String text) {
        StringBuilder digits = new StringBuilder();
        if (text != null) {
            int start = 0;
            while (start < text.length() && !Character.isDigit(text.charAt(start)))
                start++;
            for (int end = start; end < text.length() && Character.isDigit(text.charAt(end)); end++)
                digits.append(Character.digit(text.charAt(end), 10));
        }
        return digits.toString();
    }

    public static Date getDateFromMilis(long millis) {
        return new Date(millis);
    }

    public static Date getZeroTimeDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The day of date at the time of day of time.
     */
    public static Date setDate(Date time, Date date) {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, timeCalendar.get(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    /**
     * The Jalali date as unpadded "y/M/d" (e.g. "1399/1/6"), or "" for null.
     */
    public static String toPersianDate(Date date) {
        if (date == null)
            return "";
        PersianCalendar calendar = new PersianCalendar();
        calendar.setTime(date);
        return calendar.getPersianYear() + "/" + (calendar.getPersianMonth() + 1) + "/" + calendar.getPersianDay();
    }

    public static String toTimeFormat(Date date, boolean withSeconds) {
        return new SimpleDateFormat(withSeconds ? "HH:mm:ss" : "HH:mm", Locale.US).format(date);
    }

    public static String getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * A count of seconds as "HH:mm:ss", or "HH:mm" without the seconds.
     */
    public static String numberToTimeFormat(long seconds, boolean withSeconds) {
        long hours = seconds / 3600, minutes = seconds % 3600 / 60;
        return withSeconds ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", hours, minutes);
    }

    /**
     * A duration in its largest whole unit, in Persian, e.g. "3 روز".
     */
    public static String getTimeString(long durationMillis) {
        long minutes = durationMillis / 60000;
        if (minutes >= 1440)
            return minutes / 1440 + " روز";
        if (minutes >= 60)
            return minutes / 60 + " ساعت";
        if (minutes >= 1)
            return minutes + " دقیقه";
        return durationMillis / 1000 + " ثانیه";
    }

    /**
     * The model's instance fields under their own names; Dates as "/Date(ms)/", null fields left out.
     */
    public static JSONObject toJSON(Object model) {
        JSONObject jsonObject = new JSONObject();
        for (Field field : model.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
                continue;
            try {
                field.setAccessible(true);
                Object value = field.get(model);
                if (value instanceof Date)
                    value = "/Date(" + ((Date) value).getTime() + ")/";
                jsonObject.put(field.getName(), value);
            } catch (IllegalAccessException | JSONException e) {
                LogHelper.e(TAG, "toJSON " + field.getName() + ": " + e);
            }
        }
        return jsonObject;
    }

    /**
     * SHA-256 of userName + password, as lower-case hex.
     */
    public static String getEncryptedPassword(String userName, String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((userName + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash)
                builder.append(String.format(Locale.US, "%02x", b));
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True only on the first call for this preferences file.
     */
    public static boolean isApplicationFirstRun(Context context, String prefsName) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean firstRun = prefs.getBoolean(PREF_FIRST_RUN, true);
        if (firstRun)
            prefs.edit().putBoolean(PREF_FIRST_RUN, false).apply();
        return firstRun;
    }

    public static void forceRTLIfSupported(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public static void hideNavigationKeys(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * A drawer screen goes back to MainActivity and closes. MainActivity itself (isMain) just
     * closes, which leaves the logged-in area for the login screen below it.
     */
    public static void backToParentActivity(Activity activity, boolean isMain) {
        if (!isMain) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * Shares one "title: value" line per pair (R is the title, L the value) as plain text.
     */
    public static void ShareInfo(Activity activity, List<Pair<String, String>> info) {
        StringBuilder text = new StringBuilder();
        for (Pair<String, String> pair : info) {
            if (text.length() > 0)
                text.append('\n');
            text.append(pair.getR()).append(": ").append(pair.getL());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Groups the typed amount by "," (cursor at the end) and writes it in words to the label.
     */
    public static TextWatcher onTextChangedListener(final EditText amount, final TextView words) {
        return new TextWatcher() {
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting)
                    return;
                String digits = s.toString().replace(",", "");
                String grouped = digits.replaceAll("(\\d)(?=(\\d{3})+$)", "$1,");
                if (!grouped.equals(s.toString())) {
                    formatting = true;
                    amount.setText(grouped);
                    amount.setSelection(amount.getText().length());
                    formatting = false;
                }
                words.setText(digits.isEmpty() ? "" : NumberToWords.Convert(digits, false) + RIAL);
            }
        };
    }

    /**
     * Puts chars.charAt(i) in place of each "{i}" of the pattern, or a space past its end.
     */
    public static String setPattern(String chars, String pattern) {
        String result = pattern;
        for (int i = 0; result.contains("{" + i + "}"); i++)
            result = result.replace("{" + i + "}", i < chars.length() ? String.valueOf(chars.charAt(i)) : " ");
        return result;
    }

    /**
     * The ISO 13616 check of an IBAN ("IR" + 24 digits): mod 97 of the rearranged number is 1.
     */
    public static boolean CheckSheba(String sheba) {
        String rearranged = sheba.substring(4) + sheba.substring(0, 4);
        int remainder = 0;
        for (int i = 0; i < rearranged.length(); i++) {
            int value = Character.getNumericValue(rearranged.charAt(i));
            remainder = (remainder * (value > 9 ? 100 : 10) + value) % 97;
        }
        return remainder == 1;
    }

    /**
     * The title of the bank with that code in GlobalVar.Banks, or "" if unknown.
     */
    public static String GetBankTitle(String bankCode) {
        if (GlobalVar.Banks != null) {
            for (Bank bank : GlobalVar.Banks) {
                if (bank.getCode() != null && bank.getCode().trim().equals(bankCode))
                    return bank.getTitle();
            }
        }
        return "";
    }

    public static <T> void forEach(List<T> list, Consumer<T> action) {
        for (T item : list)
            action.accept(item);
    }

    public interface Consumer<T> {
        void accept(T t);
    }

    /**
     * Long-press copies the TextView's text to the clipboard under the label.
     */
    public static class TextViewLongClickListener implements View.OnLongClickListener {

        private final Context context;
        private final String label;

        public TextViewLongClickListener(Context context, String label) {
            this.context = context;
            this.label = label;
        }

        @Override
        public boolean onLongClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(label, ((TextView) v).getText()));
            Toast.makeText(context, label + " کپی شد", Toast.LENGTH_SHORT).show();
            return true;
        }
    }
}
