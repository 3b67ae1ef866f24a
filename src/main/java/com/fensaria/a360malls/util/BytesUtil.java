package com.fensaria.a360malls.util;

/**
 * Raster images for an ESC/POS printer, ESCUtil.WIDTH_BYTES bytes (384 dots) a row.
 */
public class BytesUtil {
    private static final int CELL_ROWS = 24;

    /** A grid of rows by columns, as a raster with one dot lines on every cell border. */
    public static byte[] initTable(int rows, int columns) {
        int width = ESCUtil.WIDTH_BYTES;
        int height = rows * CELL_ROWS + 1;
        byte[] data = new byte[width * height];
        int cellBytes = width / columns;
        for (int y = 0; y < height; y++) {
            boolean border = y % CELL_ROWS == 0;
            for (int x = 0; x < width; x++) {
                if (border) {
                    data[y * width + x] = (byte) 0xFF;
                } else if (x % cellBytes == 0) {
                    data[y * width + x] = (byte) 0x80;
                } else if (x == width - 1) {
                    data[y * width + x] = (byte) 0x01;
                }
            }
        }
        return data;
    }
}
