/*
 * Holds one slide's id, image URL, tujuan and tipe as strings. SlideActivity.addData fills these
 * from the server JSON. Recycler_Slide reads them to display each card and to build the dialog
 * arguments when a card is tapped.
 */
package com.alrozo.TOKO.SLIDE;

public class list_slide {
    private String id_slide,url_gambar_slide,tujuan,tipe;

    /**
     * The argument order is id, image URL, tujuan, then tipe, which is the order addData passes
     * the JSON fields.
     */
    public list_slide(String id_slide, String url_gambar_slide, String tujuan, String tipe) {
        this.id_slide = id_slide;
        this.url_gambar_slide = url_gambar_slide;
        this.tujuan = tujuan;
        this.tipe = tipe;
    }

    public String getId_slide() {
        return id_slide;
    }
    public void setId_slide(String id_slide) {
        this.id_slide = id_slide;
    }
    public String getUrl_gambar_slide() {
        return url_gambar_slide;
    }
    public void setUrl_gambar_slide(String url_gambar_slide) {
        this.url_gambar_slide = url_gambar_slide;
    }
    public String getTujuan() {
        return tujuan;
    }
    public void setTujuan(String tujuan) {
        this.tujuan = tujuan;
    }
    public String getTipe() {
        return tipe;
    }
    public void setTipe(String tipe) {
        this.tipe = tipe;
    }
}
