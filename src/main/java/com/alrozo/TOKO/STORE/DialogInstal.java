/*
 * Runs a theme or script install as a step-by-step progress dialog driven by server replies. The
 * caller constructs it, then calls initialize to bind views and start the loading GIF, then
 * setData to store the item id and type, then startInstal to send the first request. setData must
 * follow initialize because it writes to the step labels. Each "ok" reply carries a step number
 * that nextStep uses to tick off one stage, and any step other than 4 triggers another delayed
 * request, so the server drives the loop until it reports step 4. Failure statuses, timeouts and
 * parse errors close the dialog, and the "buy" status hands off to BeliTemaCallback.
 */
package com.alrozo.TOKO.STORE;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.gifloader.GifImageView;
import com.google.android.gms.common.util.IOUtils;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DialogInstal extends Dialog implements AsyncTaskCompleteListener {
    GifImageView gifImageView;

    ProgressBar progres_store_0,progres_store_1,progres_store_2,progres_store_3;
    TextView txt_installing,txt_store_1,txt_store_2,txt_store_3;
    ImageView img_store_0,img_store_1,img_store_2,img_store_3;
    Button btn_install_tutup,btn_install_see;

    Activity activity;
    String id_tema;
    /**
     * Notified when the server answers "buy"; it has to be set through setBeliTemaCallback before
     * such a reply can arrive.
     */
    BeliTemaCallback beliTemaCallback;

    /**
     * Compared with "script" in setData and with "tema" in nextStep. Any other value keeps the
     * layout's labels and makes the final button only close the dialog.
     */
    String tipe_fitur;

    public DialogInstal(@NonNull Activity context) {
        super(context);
        this.activity = context;

        // The title feature has to be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutInflater().inflate(R.layout.dialog_install, null));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and outside taps cannot close it; only the reply handlers and the final
        // buttons call dismiss.
        setCancelable(false);
    }

    /**
     * Binds views from the content set in the constructor and starts the GIF. It needs to run
     * before setData or any reply, since all of these use the fields bound here.
     */
    public void initialize(){
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        progres_store_0 = (ProgressBar)findViewById(R.id.progres_store_0);
        progres_store_1 = (ProgressBar)findViewById(R.id.progres_store_1);
        progres_store_2 = (ProgressBar)findViewById(R.id.progres_store_2);
        progres_store_3 = (ProgressBar)findViewById(R.id.progres_store_3);

        txt_installing = (TextView)findViewById(R.id.txt_installing);

        img_store_0 = (ImageView)findViewById(R.id.img_store_0);
        img_store_1 = (ImageView)findViewById(R.id.img_store_1);
        img_store_2 = (ImageView)findViewById(R.id.img_store_2);
        img_store_3 = (ImageView)findViewById(R.id.img_store_3);

        btn_install_tutup = (Button)findViewById(R.id.btn_install_tutup);
        btn_install_see = (Button)findViewById(R.id.btn_install_see);

        txt_store_2 = (TextView)findViewById(R.id.txt_store_2);
        txt_store_1 = (TextView)findViewById(R.id.txt_store_1);
        txt_store_3 = (TextView)findViewById(R.id.txt_store_3);

        // try-with-resources closes the raw stream. A read failure is only logged and leaves the
        // animation unstarted.
        try (InputStream inputStream = activity.getResources().openRawResource(R.raw.loadingstore)) {
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public void setData(String id_tema,String tipe_fitur){
        this.id_tema = id_tema;
        this.tipe_fitur = tipe_fitur;

        // For scripts, the three stage labels and the final button text are replaced; themes keep
        // the labels from the layout.
        if(tipe_fitur.equals("script")){
            txt_store_1.setText("Menghapus script yang sudah didownload");
            txt_store_2.setText("Mendownload script ke akun anda");
            txt_store_3.setText("Finalizing");
            btn_install_see.setText("Tutup");
        }

    }

    /**
     * Each call sends one request 500 ms later, carrying only id_tema, so the server alone decides
     * which step comes next. new Handler() binds to the calling thread's Looper, so this must be
     * called on a thread that has one.
     */
    public void startInstal(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("url",activity.getString(R.string.endpoint)+"toko/store/instal_tema.php");
                params.put("id_tema",id_tema);

                new HttpRequesterNew(activity,params,1,DialogInstal.this);
            }
        },500);
    }

    public void setBeliTemaCallback(BeliTemaCallback beliTemaCallback) {
        this.beliTemaCallback = beliTemaCallback;
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        if(request_code == 1){
            try{
                JSONObject object = new JSONObject(response);
                // Only the five statuses below are handled; any other status neither updates the
                // view nor dismisses it.
                if(object.optString("status").equals("ok")){
                    // nextStep returns false only for step 4, and every other number returns true
                    // and schedules another request. A full install reporting steps 1, 2, 3 and 4
                    // therefore takes four requests, each sent 500 ms after the call that
                    // scheduled it.
                    if(nextStep(object.optInt("step"))){
                        startInstal();
                    }
                }else if(object.optString("status").equals("none")){
                    Toasty.error(activity,"Gagal melakukan instalasi",Toast.LENGTH_LONG).show();
                    dismiss();
                }else if(object.optString("status").equals("buy")){
                    // The purchase prompt is left to the caller, and the dialog closes right after
                    // handing off.
                    beliTemaCallback.onBeliRequired();
                    dismiss();
                }else if(object.optString("status").equals("duplicate")){
                    Toasty.error(activity,"Tema gagal di instal karena tidak memiliki versi aktif",Toast.LENGTH_LONG).show();
                    dismiss();
                }else if(object.optString("status").equals("nodatahtml")){
                    Toasty.error(activity,"Tema gagal di instal karena tidak memiliki kode HTML",Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }catch (Exception e){
                // A malformed reply closes the dialog so it does not stay stuck on the loading
                // screen.
                dismiss();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimeOut(int request_code) {
        Toasty.error(activity,"Gagal melakukan instalasi",Toast.LENGTH_LONG).show();
        dismiss();
    }

    /**
     * Step n swaps stage n-1's spinner for its check mark, then shows stage n's spinner and
     * darkens its label. For example, step 2 hides progres_store_1, shows img_store_1, shows
     * progres_store_2 and recolours txt_store_2. Step 4 closes the last stage and ends the request
     * loop; unknown numbers change nothing and return true.
     */
    private boolean nextStep(int int_step){
        boolean status = true;

        if(int_step == 1){
            progres_store_0.setVisibility(View.GONE);
            img_store_0.setVisibility(View.VISIBLE);

            progres_store_1.setVisibility(View.VISIBLE);
            txt_store_1.setTextColor(activity.getResources().getColor(R.color.hitam));
        }else if(int_step == 2){
            progres_store_1.setVisibility(View.GONE);
            img_store_1.setVisibility(View.VISIBLE);

            progres_store_2.setVisibility(View.VISIBLE);
            txt_store_2.setTextColor(activity.getResources().getColor(R.color.hitam));
        }else if(int_step == 3){
            progres_store_2.setVisibility(View.GONE);
            img_store_2.setVisibility(View.VISIBLE);

            progres_store_3.setVisibility(View.VISIBLE);
            txt_store_3.setTextColor(activity.getResources().getColor(R.color.hitam));
        }else if(int_step == 4){
            progres_store_3.setVisibility(View.GONE);
            img_store_3.setVisibility(View.VISIBLE);

            status = false;

            // Ends the GIF playback started in initialize before the view is hidden.
            gifImageView.stopAnimation();
            gifImageView.clear();
            gifImageView.setVisibility(View.GONE);

            txt_installing.setText("Installasi Selesai.");

            // Only themes get a separate close button, because for them the other button opens the
            // shop website. For scripts that button, relabelled in setData, just closes.
            if(tipe_fitur.equals("tema")){
                btn_install_tutup.setVisibility(View.VISIBLE);
                btn_install_tutup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

            btn_install_see.setVisibility(View.VISIBLE);
            btn_install_see.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(tipe_fitur.equals("tema")){
                        try {
                            // Opens the shop site URL from GueUtils in any app that handles
                            // ACTION_VIEW. If no app can, the toast appears and the dialog stays
                            // open, so the close button can still be used.
                            Uri uri = Uri.parse(GueUtils.getWebsiteOlshop(activity));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            activity.startActivity(intent);
                            dismiss();
                        } catch (ActivityNotFoundException e) {
                            Toasty.error(activity,"Tidak menemukan browser untuk membuka URL",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        dismiss();
                    }
                }
            });

        }

        return status;
    }

}
