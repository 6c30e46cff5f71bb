package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.textparser;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.BLUETOOTH.async.AsyncEscPosPrinter;

/**
 * Turns an image into the text put between &lt;img&gt; and &lt;/img&gt;: the ESC/POS raster command
 * (GS v 0) for a black and white copy no wider than the printer, written as hexadecimal.
 */
public class PrinterTextParserImg {

    public static String bitmapToHexadecimalString(AsyncEscPosPrinter printer, Bitmap bitmap) {
        int maxWidth = printer.getPrinterWidthPx();
        if (bitmap.getWidth() > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()), true);
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] command = new byte[8 + bytesPerRow * height];
        command[0] = 0x1D;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        command[4] = (byte) (bytesPerRow & 0xFF);
        command[5] = (byte) (bytesPerRow >> 8);
        command[6] = (byte) (height & 0xFF);
        command[7] = (byte) (height >> 8);
        int[] pixels = new int[width];
        for (int row = 0; row < height; row++) {
            bitmap.getPixels(pixels, 0, width, 0, row, width, 1);
            for (int x = 0; x < width; x++) {
                int c = pixels[x];
                int grey = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                // A dark, visible pixel is a printed dot.
                if (Color.alpha(c) > 127 && grey < 128) {
                    command[8 + row * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        StringBuilder hex = new StringBuilder(command.length * 2);
        for (byte b : command) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString().toUpperCase();
    }
}
