/*
 * Holds one row of referral data for the adapter: a view-type code, plus the user's id, name,
 * status, downline count, earnings, downline commission and picture URL, all as strings. Three
 * constructors fill different subsets of these. Any field a constructor skips stays null, and
 * values are read back only through getters.
 */
package com.alrozo.TOKO.REFERRAL;

public class ListReferral {
    /**
     * The adapter reads this as the row's view type and unboxes it, so it must not be null. Values
     * 0 to 3 pick a card layout; any other value gives a loading row.
     */
    Integer tipe_view;
    String id_user;
    String nama_user;
    String total_downline;
    String total_pendapatan;
    String total_komisikedownline;
    String url_gambar;
    String status_referral;

    public String getStatus_referral() {
        return status_referral;
    }

    public String getTotal_pendapatan() {
        return total_pendapatan;
    }

    public String getTotal_komisikedownline() {
        return total_komisikedownline;
    }

    public Integer getTipe_view() {
        return tipe_view;
    }

    public String getId_user() {
        return id_user;
    }

    public String getNama_user() {
        return nama_user;
    }

    public String getTotal_downline() {
        return total_downline;
    }

    public String getUrl_gambar() {
        return url_gambar;
    }

    public ListReferral(Integer tipe_view, String id_user, String nama_user, String status_referral, String total_downline, String url_gambar) {
        this.tipe_view = tipe_view;
        this.id_user = id_user;
        this.nama_user = nama_user;
        this.status_referral = status_referral;
        this.total_downline = total_downline;
        this.url_gambar = url_gambar;
    }

    public ListReferral(Integer tipe_view, String id_user, String nama_user,String status_referral, String total_downline, String total_pendapatan, String total_komisikedownline, String url_gambar) {
        this.tipe_view = tipe_view;
        this.id_user = id_user;
        this.nama_user = nama_user;
        this.status_referral = status_referral;
        this.total_downline = total_downline;
        this.total_pendapatan = total_pendapatan;
        this.total_komisikedownline = total_komisikedownline;
        this.url_gambar = url_gambar;
    }

    /**
     * Leaves name, status, counts and picture null. The adapter builds its loading row with this
     * constructor as (4, null).
     */
    public ListReferral(Integer tipe_view,  String id_user) {
        this.tipe_view = tipe_view;
        this.id_user = id_user;
    }
}
