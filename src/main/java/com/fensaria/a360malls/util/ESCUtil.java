/*
 * Wraps a raster in the ESC/POS GS v 0 print command.
 */
package com.fensaria.a360malls.util;

/**
 * ESC/POS commands.
 */
public class ESCUtil {
    public static final int WIDTH_BYTES = 48;

    /** GS v 0: prints a raster image WIDTH_BYTES bytes wide. */
    public static byte[] printBitmap(byte[] raster) {
        // For a raster of 48 × 25 bytes this gives 25 rows; any leftover bytes short of a full row
        // are still copied.
        int height = raster.length / WIDTH_BYTES;
        byte[] command = new byte[8 + raster.length];
        command[0] = 0x1D;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        // Width and height are each written as two bytes, low byte first.
        command[4] = (byte) (WIDTH_BYTES & 0xFF);
        command[5] = (byte) (WIDTH_BYTES >> 8);
        command[6] = (byte) (height & 0xFF);
        command[7] = (byte) (height >> 8);
        System.arraycopy(raster, 0, command, 8, raster.length);
        return command;
    }
}
