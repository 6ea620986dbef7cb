/*
 * Plain holder for one purchase: the activity to pay from, product, price and balance, server and
 * role, plus extension and basicPrice. All fields are public and nothing is validated.
 */
package com.example.wmframwork.bean;

import android.app.Activity;

/**
 * One purchase as the game describes it.
 */
public class WMProductData {
    public Activity activity;
    public String productId;
    public String productName;
    public String productDesc;
    public String productPrice;
    public String balance;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String extension;
    public String basicPrice;
}
