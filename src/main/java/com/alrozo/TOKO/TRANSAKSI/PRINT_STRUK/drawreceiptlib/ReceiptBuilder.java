package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.drawreceiptlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Draws a receipt image of a fixed width from top to bottom. Each call lays its piece out at once
 * at the current line; addText without a new line keeps the line open so a second text (e.g. right
 * aligned) lands on the same row, and addParagraph moves to the next line. build() paints it all on
 * a white bitmap as tall as the content.
 */
public class ReceiptBuilder {

    private interface Piece {
        void draw(Canvas canvas);
    }

    private final int width;
    private int marginSide = 0, marginTopBottom = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Piece> pieces = new ArrayList<>();
    /** Top of the current line, margins excluded. */
    private float y = 0;
    /** Lowest point reached by any text, margins excluded. */
    private float bottom = 0;

    public ReceiptBuilder(int width) {
        this.width = width;
        paint.setColor(Color.BLACK);
        paint.setTextSize(30f);
    }

    public void setMargin(int side, int topBottom) {
        marginSide = side;
        marginTopBottom = topBottom;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setAlign(Paint.Align align) {
        paint.setTextAlign(align);
    }

    public void addText(String text) {
        addText(text, false);
    }

    /**
     * Long text wraps inside the margins; newLine moves below the text's last line.
     */
    public void addText(String text, boolean newLine) {
        final Paint p = new Paint(paint);
        float available = width - 2 * marginSide;
        float x = p.getTextAlign() == Paint.Align.LEFT ? marginSide
                : p.getTextAlign() == Paint.Align.RIGHT ? width - marginSide : width / 2f;
        String[] lines = String.valueOf(text).split("\n", -1);
        for (int l = 0; l < lines.length; l++) {
            String rest = lines[l];
            do {
                int n = rest.isEmpty() ? 0 : Math.max(1, p.breakText(rest, true, available, null));
                int space = rest.lastIndexOf(' ', n), next = n;
                if (n < rest.length() && space > 0) {
                    n = space; // wrap at a word when one fits
                    next = space + 1;
                }
                final String part = rest.substring(0, n);
                rest = rest.substring(next);
                final float baseline = marginTopBottom + y - p.ascent();
                pieces.add(canvas -> canvas.drawText(part, x, baseline, p));
                bottom = Math.max(bottom, y + p.getFontSpacing());
                if (!rest.isEmpty() || l < lines.length - 1 || newLine) {
                    y += p.getFontSpacing();
                }
            } while (!rest.isEmpty());
        }
    }

    public void addParagraph() {
        y += paint.getFontSpacing();
    }

    public void addBlankSpace(int height) {
        y += height;
    }

    public void addLine() {
        final Paint p = new Paint(paint);
        p.setStrokeWidth(3f);
        final float lineY = marginTopBottom + y + 1.5f;
        pieces.add(canvas -> canvas.drawLine(marginSide, lineY, width - marginSide, lineY, p));
        y += 3;
    }

    /**
     * Scales the image down to the space inside the margins when it is wider.
     */
    public void addImage(Bitmap bitmap) {
        int available = width - 2 * marginSide;
        int w = Math.min(bitmap.getWidth(), available);
        int h = bitmap.getHeight() * w / Math.max(1, bitmap.getWidth());
        Paint.Align align = paint.getTextAlign();
        int left = align == Paint.Align.LEFT ? marginSide
                : align == Paint.Align.RIGHT ? width - marginSide - w : (width - w) / 2;
        final Rect dst = new Rect(left, (int) (marginTopBottom + y), left + w, (int) (marginTopBottom + y) + h);
        pieces.add(canvas -> canvas.drawBitmap(bitmap, null, dst, null));
        y += h;
    }

    public Bitmap build() {
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, (int) Math.ceil(Math.max(y, bottom)) + 2 * marginTopBottom), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (Piece piece : pieces) {
            piece.draw(canvas);
        }
        return bitmap;
    }
}
