package com.alrozo.CHAT;

/**
 * One chat message. dari tells who sent it (the member or the admin), status_baca whether it was
 * read, and no_identifikasi_pesan ties a sent message to its local copy until the backend answers.
 */
public class list_chat {

    private String id_chat, dari, pesan_teks, status_baca, waktu, no_identifikasi_pesan;

    public list_chat(String id_chat, String dari, String pesan_teks, String status_baca, String waktu,
                     String no_identifikasi_pesan) {
        this.id_chat = id_chat;
        this.dari = dari;
        this.pesan_teks = pesan_teks;
        this.status_baca = status_baca;
        this.waktu = waktu;
        this.no_identifikasi_pesan = no_identifikasi_pesan;
    }

    public String getId_chat() {
        return id_chat;
    }

    public String getDari() {
        return dari;
    }

    public String getPesan_teks() {
        return pesan_teks;
    }

    public String getStatus_baca() {
        return status_baca;
    }

    public String getWaktu() {
        return waktu;
    }

    public String getNo_identifikasi_pesan() {
        return no_identifikasi_pesan;
    }
}
