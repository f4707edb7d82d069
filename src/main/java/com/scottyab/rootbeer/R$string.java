/*
 * Holds the resource id of the app_name string as an int constant.
 */
package com.scottyab.rootbeer;

public final class R$string {
    public static final int app_name = 2131886146;

    private R$string() {
    }
}
