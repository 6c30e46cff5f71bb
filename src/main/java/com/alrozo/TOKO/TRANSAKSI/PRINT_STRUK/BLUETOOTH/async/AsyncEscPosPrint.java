package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.BLUETOOTH.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prints a job in the background: translates its formatted text to ESC/POS bytes and hands them to
 * the subclass to send. Text lines may hold alignment tags [L] [C] [R] (several on one line make
 * columns), &lt;b&gt;, &lt;u&gt;, &lt;font size='big'&gt; and &lt;img&gt;hex&lt;/img&gt; from
 * PrinterTextParserImg. The result goes to OnPrintFinished on the main thread.
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Integer, Integer> {

    public static final int FINISH_SUCCESS = 1;
    public static final int FINISH_NO_PRINTER = 2;
    public static final int FINISH_PRINTER_DISCONNECTED = 3;
    public static final int FINISH_PARSER_ERROR = 4;

    private static final Pattern ALIGN = Pattern.compile("\\[([LCR])\\]");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    public interface OnPrintFinished {
        void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException);

        void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter);
    }

    protected final Context context;
    private final OnPrintFinished onPrintFinished;
    private AsyncEscPosPrinter printer;

    public AsyncEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        this.context = context == null ? null : context.getApplicationContext();
        this.onPrintFinished = onPrintFinished;
    }

    /**
     * Sends the bytes to the job's printer and returns one of the FINISH_ codes.
     */
    protected abstract int send(AsyncEscPosPrinter printer, byte[] data);

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printers) {
        if (printers.length == 0 || printers[0] == null) {
            return FINISH_NO_PRINTER;
        }
        printer = printers[0];
        byte[] data;
        try {
            data = toEscPos(printer);
        } catch (RuntimeException e) {
            return FINISH_PARSER_ERROR;
        }
        return send(printer, data);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (onPrintFinished == null) {
            return;
        }
        if (result == FINISH_SUCCESS) {
            onPrintFinished.onSuccess(printer);
        } else {
            onPrintFinished.onError(printer, result);
        }
    }

    private static byte[] toEscPos(AsyncEscPosPrinter printer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x40);
        for (String text : printer.getTextsToPrint()) {
            for (String line : text.split("\n", -1)) {
                writeLine(out, line, printer.getPrinterNbrCharactersPerLine());
            }
        }
        // feed the paper past the tear bar
        out.write(0x1B);
        out.write(0x64);
        out.write(3);
        return out.toByteArray();
    }

    private static void writeLine(ByteArrayOutputStream out, String line, int charsPerLine) {
        int img = line.indexOf("<img>");
        if (img >= 0) {
            Matcher m = ALIGN.matcher(line.substring(0, img));
            writeAlign(out, m.find() ? m.group(1).charAt(0) : 'L');
            String hex = line.substring(img + 5, line.indexOf("</img>", img));
            for (int i = 0; i < hex.length(); i += 2) {
                out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
            return;
        }
        String tagged = ALIGN.matcher(line).replaceAll("");
        if (!tagged.isEmpty() && TAG.matcher(tagged).replaceAll("").isEmpty()) {
            // only style tags (e.g. closing ones): apply them without printing an empty line
            writeStyled(out, tagged);
            return;
        }
        // cut the line into segments, each with the alignment tag before it
        ArrayList<String> segments = new ArrayList<>();
        StringBuilder aligns = new StringBuilder();
        Matcher m = ALIGN.matcher(line);
        int start = 0;
        char align = 'L';
        while (m.find()) {
            if (m.start() > start) {
                segments.add(line.substring(start, m.start()));
                aligns.append(align);
            }
            align = m.group(1).charAt(0);
            start = m.end();
        }
        if (start < line.length() || segments.isEmpty()) {
            segments.add(line.substring(start));
            aligns.append(align);
        }
        if (segments.size() == 1) {
            writeAlign(out, aligns.charAt(0));
            writeStyled(out, segments.get(0));
        } else {
            writeAlign(out, 'L');
            int column = charsPerLine / segments.size();
            for (int i = 0; i < segments.size(); i++) {
                String segment = segments.get(i);
                int pad = Math.max(0, column - TAG.matcher(segment).replaceAll("").length());
                int before = aligns.charAt(i) == 'R' ? pad : aligns.charAt(i) == 'C' ? pad / 2 : 0;
                writeText(out, spaces(before));
                writeStyled(out, segment);
                if (i < segments.size() - 1) {
                    writeText(out, spaces(pad - before));
                }
            }
        }
        out.write(0x0A);
    }

    private static void writeAlign(ByteArrayOutputStream out, char align) {
        out.write(0x1B);
        out.write(0x61);
        out.write(align == 'C' ? 1 : align == 'R' ? 2 : 0);
    }

    /**
     * Writes text, turning the style tags into ESC/POS commands and dropping unknown tags.
     */
    private static void writeStyled(ByteArrayOutputStream out, String text) {
        Matcher m = TAG.matcher(text);
        int start = 0;
        while (m.find()) {
            writeText(out, text.substring(start, m.start()));
            String tag = m.group().toLowerCase();
            byte[] command = null;
            if (tag.equals("<b>") || tag.equals("</b>")) {
                command = new byte[]{0x1B, 0x45, (byte) (tag.startsWith("</") ? 0 : 1)};
            } else if (tag.equals("<u>") || tag.equals("</u>")) {
                command = new byte[]{0x1B, 0x2D, (byte) (tag.startsWith("</") ? 0 : 1)};
            } else if (tag.startsWith("<font") || tag.equals("</font>")) {
                command = new byte[]{0x1D, 0x21, (byte) (tag.contains("big") ? 0x11 : 0)};
            }
            if (command != null) {
                out.write(command, 0, command.length);
            }
            start = m.end();
        }
        writeText(out, text.substring(start));
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    private static String spaces(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(' ');
        }
        return s.toString();
    }
}
