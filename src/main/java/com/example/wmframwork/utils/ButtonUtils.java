/*
 * Debounces clicks with one static timestamp shared by every caller, so a click on any button is
 * measured against the last accepted click anywhere.
 */
package com.example.wmframwork.utils;

public class ButtonUtils {
    private static long DIFF = 2000;
    private static long lastClickTime;
    private static int lastButtonId = -1;

    /***
     * 判断两次点击的间隔，如果小于2000，则认为是多次无效点击
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DIFF);
    }

    public static boolean isFastDoubleClick(long diff) {
        long time = System.currentTimeMillis();
        // lastClickTime moves only when a click is accepted; with diff 2000, clicks at t, t+1500
        // and t+2500 ms accept the first and third, since the third is 2500 ms after t.
        if (lastClickTime > 0 && time - lastClickTime < diff) {
            ALog.e("短时间内按钮多次触发");
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
