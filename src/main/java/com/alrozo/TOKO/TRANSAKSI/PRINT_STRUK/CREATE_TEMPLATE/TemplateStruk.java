/*
 * Holds the data for one receipt template row: its type plus the text, style, option index and
 * title that DialogWidgetStruk fills in and Recycler_TemplateStruk previews. Fields start as
 * alignment "left", size "normal", no bold or underline and option 3, while text and judul stay
 * null until set.
 */
package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE;

public class TemplateStruk {

    private TemplateTipe tipe_struk;
    /**
     * text holds free or custom text, or "icon" or "url" for GAMBAR rows.
     */
    private String text, alignments = "left", font_size = "normal";
    private boolean bold = false;
    private boolean underline = false;
    /**
     * Index into the option labels; 3 is "Resi/token" in both lists.
     */
    private Integer pilihan_opsi = 3;
    /**
     * Title for JUDUL_DAN_TEKS rows or the uploaded address for "url" picture rows; on text rows,
     * a non-null value makes the preview format the row as a title.
     */
    private String judul;

    public TemplateStruk(TemplateTipe tipe_struk, String text) {
        this.tipe_struk = tipe_struk;
        this.text = text;
    }

    public TemplateStruk(TemplateTipe tipe_struk) {
        this.tipe_struk = tipe_struk;
    }

    public TemplateTipe getTipe_struk() {
        return tipe_struk;
    }

    /**
     * Enum constant name, e.g. "QR_CODE".
     */
    public String getNamaTipeStruk() {
        return tipe_struk.toString();
    }

    public void setTipe_struk(TemplateTipe tipe_struk) {
        this.tipe_struk = tipe_struk;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAlignments() {
        return alignments;
    }

    public void setAlignments(String alignments) {
        this.alignments = alignments;
    }

    public String getFont_size() {
        return font_size;
    }

    public void setFont_size(String font_size) {
        this.font_size = font_size;
    }

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public Integer getPilihan_opsi() {
        return pilihan_opsi;
    }

    public void setPilihan_opsi(Integer pilihan_opsi) {
        this.pilihan_opsi = pilihan_opsi;
    }

    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }
}
