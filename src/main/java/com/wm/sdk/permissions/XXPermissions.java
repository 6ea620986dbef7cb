package com.wm.sdk.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.example.wmframwork.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态权限申请：with(activity).constantRequest().permission(...).request(callback)
 */
public final class XXPermissions {

    private static final String TAG = "XXPermissions";
    private static final int REQUEST_CODE = 1024;

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<String>();
    private boolean mConstant;

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /**
     * 被拒绝后继续申请，直到授权或被永久拒绝
     */
    public XXPermissions constantRequest() {
        mConstant = true;
        return this;
    }

    public XXPermissions permission(String[] permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        List<String> failed = getFailPermissions(mActivity, mPermissions);
        if (failed.isEmpty()) {
            callback.hasPermission(new ArrayList<String>(mPermissions), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.mAllPermissions = new ArrayList<String>(mPermissions);
        fragment.mConstant = mConstant;
        fragment.mCallback = callback;
        FragmentManager fm = mActivity.getFragmentManager();
        fm.beginTransaction().add(fragment, fragment.toString()).commitAllowingStateLoss();
        fm.executePendingTransactions();
        fragment.requestPermissions(failed.toArray(new String[failed.size()]), REQUEST_CODE);
    }

    public static boolean isHasPermission(Context context, String[] permissions) {
        return getFailPermissions(context, Arrays.asList(permissions)).isEmpty();
    }

    private static List<String> getFailPermissions(Context context, List<String> permissions) {
        List<String> failed = new ArrayList<String>();
        for (String permission : permissions) {
            if (!PermissionUtils.checkPermission(context, permission)) {
                failed.add(permission);
            }
        }
        return failed;
    }

    /**
     * 无界面Fragment，接收权限申请结果后移除自己
     */
    public static final class PermissionFragment extends Fragment {

        List<String> mAllPermissions;
        //已经授予的权限（包括之前几轮申请的结果）
        final List<String> mGranted = new ArrayList<String>();
        boolean mConstant;
        OnPermission mCallback;

        public PermissionFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mCallback == null || getActivity() == null) {
                remove();
                return;
            }
            Activity activity = getActivity();
            List<String> granted = new ArrayList<String>();
            List<String> denied = new ArrayList<String>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED && !mGranted.contains(permissions[i])) {
                    mGranted.add(permissions[i]);
                }
            }
            for (String permission : mAllPermissions) {
                if (mGranted.contains(permission)
                        || (!Arrays.asList(permissions).contains(permission) && PermissionUtils.checkPermission(activity, permission))) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }

            if (denied.isEmpty()) {
                remove();
                mCallback.hasPermission(granted, true);
                return;
            }

            boolean permanent = false;
            for (String permission : denied) {
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    permanent = true;
                }
            }

            if (mConstant && !permanent) {
                Log.e(TAG, "权限被拒绝，继续申请：" + denied.toString());
                requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_CODE);
                return;
            }

            remove();
            if (!granted.isEmpty()) {
                mCallback.hasPermission(granted, false);
            } else {
                mCallback.noPermission(denied, permanent);
            }
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
