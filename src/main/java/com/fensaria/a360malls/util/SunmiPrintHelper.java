/*
 * A single shared instance holds the ReceiptPrinter connection. initSunmiPrinterService must be
 * called before printing. While printer is null, every print call does nothing, and printLine and
 * printNextLine also show a toast.
 */
package com.fensaria.a360malls.util;

import android.content.Context;
import android.widget.Toast;

import com.sunmi.printer.ReceiptPrinter;

/**
 * Prints receipts on the device's built-in printer, once initSunmiPrinterService has found it.
 */
public class SunmiPrintHelper {
    private static final SunmiPrintHelper helper = new SunmiPrintHelper();
    private static final String LINE = "--------------------------------";

    private ReceiptPrinter printer;

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    public void initSunmiPrinterService(Context context) {
        // The printer connects only once; later calls keep the existing printer.
        if (printer == null) {
            printer = ReceiptPrinter.connect();
        }
    }

    /** One row of columns; widths are weights and align is 0 left, 1 centre, 2 right. */
    public void printTable(String[] text, int[] width, int[] align) {
        // Unlike printLine, this method shows no toast when there is no printer.
        if (printer == null) return;
        printer.printColumns(text, width, align);
    }

    public void printLine(Context context) {
        if (printer == null) {
            Toast.makeText(context, "Printer is not connected!", Toast.LENGTH_SHORT).show();
            return;
        }
        printer.printText(LINE + "\n");
    }

    public void printNextLine(Context context) {
        if (printer == null) {
            Toast.makeText(context, "Printer is not connected!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Feeds one blank line.
        printer.lineWrap(1);
    }

    public void feedPaper() {
        if (printer == null) return;
        // Feeds three blank lines after the receipt.
        printer.lineWrap(3);
    }
}
