/*
 * Byte codes that MessageBox switches on to pick a dialog's buttons.
 */
package com.fensaria.a360malls.util;

public class MsgType {
    public static final byte information = 1;
    public static final byte confirm = 4;
    public static final byte choice = 5;
    public static final byte error = 3;
}
