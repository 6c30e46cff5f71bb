/*
 * Shows a dialog where the user pastes a verification or tracking snippet, which is parsed with
 * Jsoup. The one code the chosen type needs is extracted and handed back as a {type, code} object
 * through OnMetaDataAdded. The apply button dispatches on tipe_tag to getMetaName,
 * setFacebookPixel or setGoogleAnalytic. Each of these either sets an error on the input and
 * leaves the dialog open, or calls setMetaData, which reports the code and dismisses. showDialog
 * must run first, since it binds the views that initButton uses.
 */
package com.alrozo.TOKO.BRANDING.Seo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrozo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Pulls a verification or tracking code out of a pasted snippet. tipe_tag indexes nama_tipe_tag and
 * must be 0 to 3, or the title lookup throws. Types 0 and 3 read a meta tag, 1 reads a pixel id,
 * and 2 reads an analytics id.
 */
public class AddTemplateTagDialog {
    Dialog SeoDialog;
    Activity activity;
    TextView judul_tag;
    EditText txt_seo_content;
    Button terapkan_add_tag,batal_seo;
    OnMetaDataAdded onMetaDataAdded;
    JSONObject hasil_js;
    Integer tipe_tag;
    /**
     * Titles indexed by tipe_tag; they fill the dialog heading and the input hint.
     */
    String[] nama_tipe_tag = new String[]{
            "Google Search Console",
            "Facebook Pixel",
            "Google Analytic",
            "Facebook Domain Verification"
    };

    public AddTemplateTagDialog(Activity act, Integer tipe_tag, OnMetaDataAdded onMetaDataAdded)
    {
        this.activity=act;
        this.tipe_tag=tipe_tag;
        this.onMetaDataAdded=onMetaDataAdded;
        hasil_js=new JSONObject();
    }

    public void showDialog(){
        SeoDialog = new Dialog(activity);
        SeoDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = activity.getLayoutInflater();
        View viewDialog = inflater.inflate(R.layout.dialog_add_tag, null);

        judul_tag=viewDialog.findViewById(R.id.judul_tag);
        txt_seo_content=viewDialog.findViewById(R.id.txt_seo_content);
        terapkan_add_tag=viewDialog.findViewById(R.id.terapkan_add_tag);
        batal_seo=viewDialog.findViewById(R.id.batal_seo);
        SeoDialog.setContentView(viewDialog);
        SeoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        SeoDialog.setCancelable(false);
        SeoDialog.show();

        initButton();
    }

    private void initButton() {
        terapkan_add_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input is ignored silently, with no error shown.
                if(!TextUtils.isEmpty(txt_seo_content.getText().toString())) {
                    Document doc = Jsoup.parse(txt_seo_content.getText().toString());
                    if(tipe_tag == 0) {

                        getMetaName(doc);
                    } else if(tipe_tag == 1) {
                        setFacebookPixel(doc);
                    } else if(tipe_tag == 2) {
                        setGoogleAnalytic(doc);
                    } else if (tipe_tag == 3) {
                        getMetaName(doc);
                    }
                }
            }
        });
        judul_tag.setText(nama_tipe_tag[tipe_tag]);
        txt_seo_content.setHint("Masukkan kode "+nama_tipe_tag[tipe_tag]);
        batal_seo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeoDialog.dismiss();
            }
        });
    }

    private void getMetaName(Document doc) {
        try {
            // With no meta element, get(0) throws IndexOutOfBoundsException, which is caught below
            // with the not-detected message; only the first meta element is ever examined.
            Elements body_txt = doc.getElementsByTag("meta");
            String content = body_txt.get(0).attr("content");
            // Content shorter than 30 characters counts as not detected, so a 29-character value
            // is rejected before its name is checked.
            if (TextUtils.isEmpty(content)  || content.length() < 30) {
                txt_seo_content.setError("Kode tag tidak terdeteksi, silahkan masukkan kode yang valid.");
            } else {
                // && binds tighter than ||, so this reads as: type 0 whose name is not
                // google-site-verification, or type 3 whose name is not
                // facebook-domain-verification.
                if (tipe_tag == 0 && !body_txt.get(0).attr("name").equals("google-site-verification")
                        || tipe_tag == 3 && !body_txt.get(0).attr("name").equals("facebook-domain-verification")) {
                    txt_seo_content.setError("Kode tag salah atau tidak terdeteksi, silahkan masukkan kode yang valid.");
                } else {
                    setMetaData(content);
                }

            }
        } catch (IndexOutOfBoundsException exception) {
            txt_seo_content.setError("Kode tag tidak terdeteksi, silahkan masukkan kode yang valid.");
        } catch (Exception exception) {
            txt_seo_content.setError("Gagal memparse data, silahkan masukkan kode yang valid.");
        }
    }

    /**
     * Accepts only ids starting with UA-, found either in the first script's https src or in the
     * second script's inline code. When neither attempt yields one, the input gets the not-found
     * error.
     */
    private void setGoogleAnalytic(Document doc) {
        // First try the tracking id from the script src query parameter
        try {
            Element script_txt = doc.select("script").first();
            String src_code = script_txt.attr("src");
            if (URLUtil.isHttpsUrl(src_code)) {
                Uri uri = Uri.parse(src_code);
                // For a src whose query contains id=UA-123-1, UA-123-1 is reported. An http src,
                // another prefix or no script at all falls through to the next attempt; with no
                // script, first() is null and the resulting exception is swallowed.
                if(uri.getQueryParameter("id") != null) {
                    String id_code = uri.getQueryParameter("id");
                    if(!TextUtils.isEmpty(id_code) && id_code.startsWith("UA-")) {
                            setMetaData(id_code);
                            return;

                    }
                }
            }

        } catch (Exception exception) {
        }
        // Then fall back to the 'config' call in the second script
        try {
            Element script_txt;
            // Only the second script element is searched; with fewer than two scripts this attempt
            // is skipped.
            if(doc.select("script").size() > 1) {
                script_txt = doc.select("script").get(1);
            } else {
                script_txt = null;
            }
            if (script_txt != null) {
                Pattern p = Pattern.compile("(?is)'config', '(.+?)'");
                Matcher m = p.matcher(script_txt.html());
                String code_analytic = "";
                // The loop keeps the last match. With 'config', 'UA-1-1' followed by 'config',
                // 'X-2', the result is X-2, which then fails the UA- check.
                while (m.find()) {
                    code_analytic = m.group(1);
                }
                if (code_analytic!=null && !TextUtils.isEmpty(code_analytic) &&  code_analytic.startsWith("UA-")) {
                    setMetaData(code_analytic);
                    return;
                }
            }
        } catch (Exception exception) {
        }


        try {
            txt_seo_content.setError("Kode website tracking tidak ditemukan, silahkan masukkan kode yang valid.");
        } catch (Exception exception) {
            txt_seo_content.setError("Kode website tracking gagal di parse, silahkan masukkan kode yang valid.");
        }

    }

    /**
     * Reads the pixel id from the first script's inline code. The id must be all digits and at
     * least 14 long, so 12345678901234 passes and a 13-digit value is rejected. A missing script
     * throws inside the try and shows the same error.
     */
    private void setFacebookPixel(Document doc) {
        try {
            Element script_txt = doc.select("script").first();
            if(script_txt.html() != null) {
                Pattern p = Pattern.compile("(?is)'init', '(.+?)'");
                Matcher m = p.matcher(script_txt.html());
                String pixel_id = "";
                // As in setGoogleAnalytic, the last 'init' match wins.
                while (m.find()) {
                    pixel_id = m.group(1);
                }
                // Retry without the space after the comma
                if (pixel_id != null && pixel_id.equals("")) {
                    p = Pattern.compile("(?is)'init','(.+?)'");
                    m = p.matcher(script_txt.html());
                    while (m.find()) {
                        pixel_id = m.group(1);
                    }
                }
                if (TextUtils.isEmpty(pixel_id) || !TextUtils.isDigitsOnly(pixel_id) || pixel_id.length() < 14) {
                    txt_seo_content.setError("ID pixel tidak terdeteksi, silahkan masukkan kode yang valid.");
                } else {
                    setMetaData(pixel_id);
                }
            } else {
                txt_seo_content.setError("ID pixel tidak terdeteksi, silahkan masukkan kode yang valid.");
            }

        } catch (Exception e) {
            txt_seo_content.setError("ID pixel tidak terdeteksi, silahkan masukkan kode yang valid.");
        }

    }

    /**
     * Builds {"type": tipe_tag, "code": codeContent} and reports it with a null position and the
     * delete flag false. The dialog closes only if put and the listener call do not throw.
     */
    private void setMetaData(String codeContent) {
        try {
            JSONObject hasil_data = new JSONObject();
            hasil_data.put("type",tipe_tag);
            hasil_data.put("code",codeContent);
            onMetaDataAdded.onCodeAdded(hasil_data,null,false);
            SeoDialog.dismiss();
        } catch (Exception ignored) {

        }
    }
}
