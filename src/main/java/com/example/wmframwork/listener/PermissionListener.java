/*
 * Callback contract for a permission request's outcome, reporting granted permissions with or
 * without their list, and the denied ones.
 */
package com.example.wmframwork.listener;

import java.util.List;

public interface PermissionListener {

    void onGranted();

    void onGranted(List<String> grantedList);

    void onDenied(List<String> deniedList);
}
