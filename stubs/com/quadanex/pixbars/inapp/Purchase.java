/*
 * Stand-in for the in-app billing service's purchase record. The billing stand-in never makes one.
 */
package com.quadanex.pixbars.inapp;

public class Purchase {
    private String sku;
    private String developerPayload;

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
