package com.bravivio.androidsdk.dataclasses;

/**
 * One product of a PurchaseRequest; Gson writes the field names as the JSON keys.
 */
public class PaymentItem {
    public String id;
    public String name;
    public int price;
    public int quantity;
    public String icon;
    public String description;

    public PaymentItem(String id, String name, int price, int quantity, String icon, String description) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.icon = icon;
        this.description = description;
    }
}
