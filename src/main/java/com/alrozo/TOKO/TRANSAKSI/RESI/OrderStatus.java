package com.alrozo.TOKO.TRANSAKSI.RESI;

/**
 * Stage of a tracking entry as DialogLacak reads it from the courier's text, with the colour of
 * its dot: ACTIVE1 on the way (transit, warehouse), ACTIVE2 picked up or processed, ACTIVE3 any
 * other note, ACTIVE4 out for delivery, ACTIVE5 delivered.
 */
public enum OrderStatus {
    ACTIVE1(0xFF1E88E5),
    ACTIVE2(0xFF8E24AA),
    ACTIVE3(0xFF9E9E9E),
    ACTIVE4(0xFFFF8800),
    ACTIVE5(0xFF43A047);

    private final int color;

    OrderStatus(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
