/*
 * Holds one contact entry as four strings (id, destination, caption and social media name), which
 * the list adapter reads for display and for update or delete requests.
 */
package com.alrozo.TOKO.KONTAK;

public class list_kontak {
    private String id_kontak, tujuan, caption, social_media;

    /**
     * Arguments go in the order id, destination, caption, name; the name must match a spinner
     * label exactly to get an icon and preselection.
     */
    public list_kontak(String id_kontak, String tujuan, String caption, String social_media) {
        this.id_kontak = id_kontak;
        this.tujuan = tujuan;
        this.caption = caption;
        this.social_media = social_media;
    }

    public String getId_kontak() {
        return id_kontak;
    }

    public void setId_kontak(String id_kontak) {
        this.id_kontak = id_kontak;
    }

    public String getTujuan() {
        return tujuan;
    }

    public void setTujuan(String tujuan) {
        this.tujuan = tujuan;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSocial_media() {
        return social_media;
    }

    public void setSocial_media(String social_media) {
        this.social_media = social_media;
    }
}
