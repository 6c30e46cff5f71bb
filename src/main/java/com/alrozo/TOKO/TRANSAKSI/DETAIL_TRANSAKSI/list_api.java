/*
 * A read-only record for one API history entry: response code, URL, date, payload and callback
 * type. getResponse_code turns "200" into "200 OK" and returns other codes as they are, and
 * getTipe_callback returns the callback type in upper case.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

class list_api {

    String response_code, url_history_api, tanggal, data_api, tipe_callback;

    public list_api(String response_code, String url_history_api, String tanggal, String data_api, String tipe_callback) {
        this.response_code = response_code;
        this.url_history_api = url_history_api;
        this.tanggal = tanggal;
        this.data_api = data_api;
        this.tipe_callback = tipe_callback;
    }


    public String getTipe_callback() {
        return tipe_callback.toUpperCase();
    }

    public String getResponse_code() {
        if (!response_code.equals("200"))
            return response_code;
        else
            return response_code + " OK";
    }

    public String getUrl_history_api() {
        return url_history_api;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getData_api() {
        return data_api;
    }
}
