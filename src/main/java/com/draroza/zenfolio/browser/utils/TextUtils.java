/*
 * Small string helpers that wrap android.text.TextUtils, and join lists into comma-terminated
 * strings.
 */
package com.draroza.zenfolio.browser.utils;

import android.util.Patterns;

import java.util.List;

public class TextUtils {

    public static final boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern is tried.
        return !android.text.TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isEmpty(String text) {
        return android.text.TextUtils.isEmpty(text);
    }

    /**
     * A comma follows every item, so ["a","b"] gives "a,b," and an empty list gives "".
     */
    public static String convertToString(List<String> stringList) {
        String string = "";
        for (String item : stringList) {
            string += item + ",";
        }
        return string;
    }

    public static String convertIntToString(List<Integer> integerList) {
        String string = "";
        for (Integer item : integerList) {
            string += item.toString() + ",";
        }
        return string;
    }

}
