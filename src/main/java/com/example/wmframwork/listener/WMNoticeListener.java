/*
 * Single-method callback that hands a notice string to its receiver.
 */
package com.example.wmframwork.listener;

public interface WMNoticeListener {
    void onNotice(String notice);
}
