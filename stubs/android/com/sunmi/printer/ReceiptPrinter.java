package com.sunmi.printer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the receipt printer device behind SunmiPrintHelper (no printer library is served
 * here). It lays out what it is given on a 32-character paper roll, writes each printed line to
 * the log under the tag "ReceiptPrinter" and keeps the lines, so that what was printed can be seen.
 */
public class ReceiptPrinter {
    public static final int LINE_WIDTH = 32;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    private static final ReceiptPrinter device = new ReceiptPrinter();
    private final List<String> printed = new ArrayList<>();

    /** The printer built into this device. */
    public static ReceiptPrinter connect() {
        return device;
    }

    /** Prints one row of columns; widths are weights, as 2,1,1,1. */
    public synchronized void printColumns(String[] text, int[] width, int[] align) {
        int total = 0;
        for (int w : width) total += w;
        StringBuilder line = new StringBuilder();
        int used = 0;
        for (int i = 0; i < text.length; i++) {
            int cells = i == text.length - 1 ? LINE_WIDTH - used : LINE_WIDTH * width[i] / total;
            used += cells;
            line.append(fit(text[i], cells, align[i]));
        }
        print(line.toString());
    }

    public synchronized void printText(String text) {
        for (String line : text.split("\n", -1)) {
            if (!line.isEmpty()) print(line);
        }
    }

    /** Feeds the paper by the given number of empty lines. */
    public synchronized void lineWrap(int lines) {
        for (int i = 0; i < lines; i++) print("");
    }

    /** Every line printed so far, oldest first. */
    public synchronized List<String> getPrinted() {
        return Collections.unmodifiableList(new ArrayList<>(printed));
    }

    public synchronized void clear() {
        printed.clear();
    }

    private void print(String line) {
        printed.add(line);
        Log.i("ReceiptPrinter", line);
    }

    private static String fit(String text, int cells, int align) {
        String s = text == null ? "" : text;
        if (s.length() >= cells) return s.substring(0, cells);
        int pad = cells - s.length();
        int left = align == ALIGN_RIGHT ? pad : align == ALIGN_CENTER ? pad / 2 : 0;
        return " ".repeat(left) + s + " ".repeat(pad - left);
    }
}
