/*
 * Holds one voucher record built from the server JSON. Every field is kept as the raw string the
 * caller read, except pengaturan_voucher. That value is parsed into a JSONObject, but only when
 * its text looks like an object. getData_batasan reduces data_batasan to a yes/no answer, and
 * getTextPengaturanVoucher turns the parsed settings into display text.
 */
package com.alrozo.TOKO.VOUCHER;

import org.json.JSONException;
import org.json.JSONObject;

public class list_voucher {

    private String kode_voucher;
    private String status;
    private String tanggal_berakhir;
    private String jumlah_potongan;
    private String limit_voucher;
    private String id_voucher;
    private String tipe;
    private String minimal_belanja;
    private String maksimal_potongan;
    private String visibilitas;
    private String data_batasan;
    private String poin;
    /**
     * Stays null when the raw text is empty, the literal "null", does not start with "{", or fails
     * to parse.
     */
    private JSONObject pengaturan_voucher;

    /**
     * The parameter order is not the field order: id_voucher comes first, pengaturan_voucher is
     * eleventh and poin is last, matching the call in VoucherActivity. pengaturan_voucher must not
     * be null, because equals is called on it; the caller's optString yields "" instead of null.
     */
    public list_voucher(String id_voucher, String kode_voucher, String status, String tanggal_berakhir, String jumlah_potongan, String limit_voucher, String tipe, String minimal_belanja, String visibilitas, String maksimal_potongan, String pengaturan_voucher, String data_batasan, String poin) {
        this.kode_voucher = kode_voucher;
        this.status = status;
        this.tanggal_berakhir = tanggal_berakhir;
        this.jumlah_potongan = jumlah_potongan;
        this.limit_voucher = limit_voucher;
        this.tipe = tipe;
        this.minimal_belanja = minimal_belanja;
        this.visibilitas = visibilitas;
        this.id_voucher = id_voucher;
        this.maksimal_potongan = maksimal_potongan;
        this.data_batasan = data_batasan;
        this.poin = poin;
        // The "{" test skips arrays and plain text before parsing is attempted; for example "[1]"
        // leaves the field null, while "{\"min_trans\":\"50000\"}" is parsed.
        if (!pengaturan_voucher.equals("") && !pengaturan_voucher.equals("null") && pengaturan_voucher.startsWith("{")) {
            try {
                // A malformed object such as "{abc" throws here, and the exception is swallowed,
                // leaving the field null.
                this.pengaturan_voucher = new JSONObject(pengaturan_voucher);
            } catch (JSONException e) {
            }
        }

    }

    /**
     * True only for text longer than three characters that is not the literal "null"; for example
     * "" and "ab" give false, "null" gives false despite its length of 4, and "[1,2]" gives true.
     */
    public Boolean getData_batasan() {
        if (!data_batasan.equals("null") && !data_batasan.equals("") && data_batasan.length() > 3) {
            return true;

        } else {
            return false;
        }
    }

    public String getPoin() {
        return poin;
    }

    public String getKode_voucher() {
        return kode_voucher;
    }

    public void setKode_voucher(String kode_voucher) {
        this.kode_voucher = kode_voucher;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTanggal_berakhir() {
        return tanggal_berakhir;
    }

    public void setTanggal_berakhir(String tanggal_berakhir) {
        this.tanggal_berakhir = tanggal_berakhir;
    }

    public String getJumlah_potongan() {
        return jumlah_potongan;
    }

    public void setJumlah_potongan(String jumlah_potongan) {
        this.jumlah_potongan = jumlah_potongan;
    }

    public String getLimit_voucher() {
        return limit_voucher;
    }

    public String getId_voucher() {
        return id_voucher;
    }


    public void setLimit_voucher(String limit_voucher) {
        this.limit_voucher = limit_voucher;
    }

    public String getTipe() {
        return tipe;
    }

    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

    public String getMinimal_belanja() {
        return minimal_belanja;
    }

    public void setMinimal_belanja(String minimal_belanja) {
        this.minimal_belanja = minimal_belanja;
    }

    public String getVisibilitas() {
        return visibilitas;
    }

    public void setVisibilitas(String visibilitas) {
        this.visibilitas = visibilitas;
    }

    public String getMaksimal_potongan() {
        return maksimal_potongan;
    }

    /**
     * Text appears only when the settings contain min_trans, and max_trans is added on a second
     * line just in that case. For example, {"min_trans":"10","max_trans":"50"} gives two lines,
     * while {"max_trans":"50"} alone returns null.
     */
    public String getTextPengaturanVoucher() {
        if(getPengaturan_voucher()!=null && getPengaturan_voucher().has("min_trans")) {
            String result = "Minimal transaksi member : " + getPengaturan_voucher().optString("min_trans");
            if(getPengaturan_voucher().has("max_trans")){
                result = result  + "\nMaksimal transaksi member: " + getPengaturan_voucher().optString("max_trans");
            }
            return result;
        }else{
            return null;
        }

    }

    public JSONObject getPengaturan_voucher() {
        return pengaturan_voucher;
    }
}
