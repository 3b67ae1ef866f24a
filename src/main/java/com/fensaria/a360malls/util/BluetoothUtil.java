package com.fensaria.a360malls.util;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A Bluetooth receipt printer, used instead of the built-in one when isBlueToothPrinter is set.
 */
public class BluetoothUtil {
    public static boolean isBlueToothPrinter = false;
    private static OutputStream printerStream;

    /** Sends ESC/POS bytes to the connected printer; nothing happens while none is connected. */
    public static void sendData(byte[] bytes) {
        if (printerStream == null) return;
        try {
            printerStream.write(bytes);
            printerStream.flush();
        } catch (IOException e) {
            Log.e("BluetoothUtil", "send failed", e);
        }
    }
}
