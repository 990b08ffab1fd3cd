/*
 * Holds a customer id and token in shared, mutable static fields.
 */
package com.zalmevik.conference.util;

public class AccountConst {
    public static long CUSTOMER_ID;
    public static String TOKEN;
}
