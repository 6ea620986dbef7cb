package com.wm.sdk.permissions;

import java.util.List;

public interface OnPermission {
	//拥有权限
	void hasPermission(List<String> strings, boolean cheched);
	//没有权限
	void noPermission(List<String> strings, boolean cheched);
}
