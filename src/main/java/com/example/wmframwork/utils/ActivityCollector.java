/*
 * Adds each activity passed to addActivity to a public static list; this class has no removal
 * method.
 */
package com.example.wmframwork.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }
}
