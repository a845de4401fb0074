package com.lanmetia.utilities;

/**
 * One number of the contact dialog and its type ("telephone" or "mobile").
 */
public class CallTextAdapterNumbers {
    public String phone;
    public String type;

    public CallTextAdapterNumbers(String phone, String type) {
        this.phone = phone;
        this.type = type;
    }
}
