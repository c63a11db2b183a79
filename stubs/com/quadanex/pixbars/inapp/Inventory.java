/*
 * Stand-in for the in-app billing service's inventory of the user's purchases. The billing
 * stand-in answers unpaid, so its inventory holds no purchase.
 */
package com.quadanex.pixbars.inapp;

public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }
}
