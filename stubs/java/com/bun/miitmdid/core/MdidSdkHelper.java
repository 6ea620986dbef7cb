// Stand-in for the MSA OAID SDK's MdidSdkHelper (com.bun.miitmdid.core); no registry serves it.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/** No identifier service here: every device is reported as not supported. */
public class MdidSdkHelper {

    private static final int ERROR_DEVICE_NOT_SUPPORTED = -1;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return ERROR_DEVICE_NOT_SUPPORTED;
    }
}
