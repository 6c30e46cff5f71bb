package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.BLUETOOTH.async;

import java.util.ArrayList;

/**
 * A print job for an ESC/POS printer: the printer to use (a BluetoothDevice, or null for the
 * first paired printer), its resolution and paper width, and the formatted texts to print.
 */
public class AsyncEscPosPrinter {

    private final Object printerConnection;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;
    private final ArrayList<String> textsToPrint = new ArrayList<>();

    public AsyncEscPosPrinter(Object printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerConnection = printerConnection;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    public AsyncEscPosPrinter addTextToPrint(String text) {
        textsToPrint.add(text);
        return this;
    }

    public Object getPrinterConnection() {
        return printerConnection;
    }

    public int getPrinterNbrCharactersPerLine() {
        return printerNbrCharactersPerLine;
    }

    /**
     * Printable width in dots, e.g. 48 mm at 203 dpi gives 384.
     */
    public int getPrinterWidthPx() {
        return Math.round(printerWidthMM * printerDpi / 25.4f);
    }

    public ArrayList<String> getTextsToPrint() {
        return textsToPrint;
    }
}
