/*
 * Callback reporting which requested permissions were granted or denied.
 */
package com.wm.sdk.permissions;

import java.util.List;

public interface OnPermission {
	//拥有权限
	void hasPermission(List<String> granted, boolean all);
	//没有权限
	void noPermission(List<String> denied, boolean never);
}
