/*
 * Builds and shows a modal tip dialog with a title, body text and an optional animated GIF read
 * from a raw resource. The constructor only stores the values; all views are created in
 * showDialog, and each call builds a fresh Dialog. The only way out is the OK button.
 */
package com.alrozo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alrozo.gifloader.GifImageView;
import com.google.android.gms.common.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class DialogInformasiTips {
    private Dialog dialogTips;
    private Activity activity;
    TextView tips_judul,tips_teks;
    String tips_judul_text,tips_teks_text;
    Integer image_location;
    Button btn_tips_ok;
    GifImageView gifImageView;

    /**
     * image_location is a raw resource id; null means no animation is shown.
     */
    public DialogInformasiTips(Activity activity,String tips_judul_text,String tips_teks_text,Integer image_location){
        this.activity = activity;
        this.tips_judul_text = tips_judul_text;
        this.tips_teks_text = tips_teks_text;
        this.image_location = image_location;
    }
    /**
     * requestFeature must run before setContentView, because Android rejects window feature
     * requests once content has been added.
     */
    public void showDialog(){
        //mendefinisikan dialog dengan context activity
        dialogTips =  new Dialog(activity);
        //menghilangkan judul dari dialog
        dialogTips.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //mendefinisikan view menggunakan inflater dari MyDialog
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_informasi_tips, null);
        //memasukkan view yang sudah di inflate ke dialog
        dialogTips.setContentView(view);

        //memberikan background dialog menjadi transparan
        dialogTips.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tips_judul = (TextView)view.findViewById(R.id.tips_judul);
        tips_judul.setText(tips_judul_text);

        tips_teks = (TextView)view.findViewById(R.id.tips_teks);
        tips_teks.setText(tips_teks_text);

        gifImageView = (GifImageView)view.findViewById(R.id.gifImageView);
        if (image_location != null){
            // The whole raw resource is read into memory and handed to the GIF view.
            // try-with-resources closes the stream either way. An IOException is only logged, and
            // the dialog still appears without the animation.
            try (InputStream inputStream = activity.getResources().openRawResource(image_location)) {
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        btn_tips_ok = (Button)view.findViewById(R.id.btn_tips_ok);

        btn_tips_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogTips.dismiss();
            }
        });

        // Not cancelable, so Back and outside taps are ignored and the dialog closes only through
        // the OK button.
        dialogTips.setCancelable(false);
        //menampilkan dialog
        dialogTips.show();
    }
}
