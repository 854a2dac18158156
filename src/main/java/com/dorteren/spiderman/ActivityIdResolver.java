package com.dorteren.spiderman;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves the id of a screen: the number in its class name, so Gallery191527 gives 191527.
 */
public class ActivityIdResolver {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    public static int resolve(Activity activity) {
        Matcher matcher = NUMBER.matcher(activity.getClass().getSimpleName());
        return matcher.find() ? Integer.parseInt(matcher.group()) : -1;
    }
}
