package com.wm.sdk.update.utils;

import android.content.Context;

public class GetResUtils {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
