package com.alrozo.TOKO.TRANSAKSI.RESI;

/**
 * One tracking entry: the courier's message, the city (may be empty), the full date, its stage
 * and the short "dd MMM" date that groups entries under one header.
 */
public class TimeLineModel {

    private final String message, city, date, shortDate;
    private final OrderStatus status;

    public TimeLineModel(String message, String city, String date, OrderStatus status, String shortDate) {
        this.message = message;
        this.city = city;
        this.date = date;
        this.status = status;
        this.shortDate = shortDate;
    }

    public String getMessage() {
        return message;
    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public String getShortDate() {
        return shortDate;
    }
}
