package com.pelrarel.app;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the application context for storage, ids and JSON, which read it before
 * any screen has set it, and spells numbers so spoken and written answers can be compared.
 */
public class NumberWords extends Application {

    private static final String[] UNITS = {"zero", "one", "two", "three", "four", "five", "six",
            "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen",
            "sixteen", "seventeen", "eighteen", "nineteen"};
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty",
            "seventy", "eighty", "ninety"};
    private static final String[] GROUPS = {"", " thousand", " million", " billion", " trillion",
            " quadrillion", " quintillion"};

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        setAppContext(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * @return the number in words, e.g. 12 as "twelve" and 342 as "three hundred forty two"
     */
    public static String toWords(long number) {
        if (number < 0) {
            return "minus " + toWords(-number);
        }
        if (number < 20) {
            return UNITS[(int) number];
        }
        String words = "";
        for (int group = 0; number > 0; group++, number /= 1000) {
            int part = (int) (number % 1000);
            if (part > 0) {
                String partWords = hundredsToWords(part) + GROUPS[group];
                words = words.isEmpty() ? partWords : partWords + " " + words;
            }
        }
        return words;
    }

    private static String hundredsToWords(int number) {
        String words = number >= 100 ? UNITS[number / 100] + " hundred" : "";
        int rest = number % 100;
        if (rest == 0) {
            return words;
        }
        String restWords = rest < 20 ? UNITS[rest]
                : TENS[rest / 10] + (rest % 10 == 0 ? "" : " " + UNITS[rest % 10]);
        return words.isEmpty() ? restWords : words + " " + restWords;
    }

    /**
     * @return true for "#" followed by one or more hex digits, the form Color.parseColor takes
     */
    public static boolean isHexColorCode(String text) {
        return text != null && text.matches("#[0-9a-fA-F]+");
    }
}
