package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK;

import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE.TemplateStruk;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE.TemplateTipe;

import java.util.ArrayList;

/**
 * One entry of the template list: a name, its widgets in print order and the store's id for it
 * (null for "Auto detect" and the built-in templates). The list shows the name.
 */
public class StrukTemplateFinal {

    private String nama_template;
    private ArrayList<TemplateStruk> templateStruks;
    private String idTemplate;

    public StrukTemplateFinal(String nama_template) {
        this(nama_template, new ArrayList<TemplateStruk>(), null);
    }

    public StrukTemplateFinal(String nama_template, ArrayList<TemplateStruk> templateStruks, String idTemplate) {
        this.nama_template = nama_template;
        this.templateStruks = templateStruks;
        this.idTemplate = idTemplate;
    }

    public String getNama_template() {
        return nama_template;
    }

    public ArrayList<TemplateStruk> getTemplateStruks() {
        return templateStruks;
    }

    public String getIdTemplate() {
        return idTemplate;
    }

    /**
     * True when no "Judul dan Teks" widget prints the notes (option 2, "Catatan"); the transaction
     * block then prints each note under its product instead.
     */
    public boolean tidakPunyaCatatan() {
        if (templateStruks != null) {
            for (TemplateStruk struk : templateStruks) {
                if (struk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && struk.getPilihan_opsi() != null && struk.getPilihan_opsi() == 2) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return nama_template;
    }
}
