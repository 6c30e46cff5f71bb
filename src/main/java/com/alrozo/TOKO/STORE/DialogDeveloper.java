/*
 * Shows one developer's profile as a full-screen dialog fragment. onCreate applies the full-screen
 * style. onCreateView binds the views, reads the developer id from the arguments and calls
 * getDataAkun, which sends one request with code 1. onTaskCompleted uses that reply to fill the
 * header, icon, contact lines and a two-column grid of the developer's themes. onStart then
 * stretches the dialog window to the whole screen and sets its slide animation. The id is the only
 * state carried from argument reading to the request, so the arguments are read before getDataAkun
 * runs.
 */
package com.alrozo.TOKO.STORE;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogDeveloper extends DialogFragment  implements AsyncTaskCompleteListener {

    /**
     * Developer id taken from the "id_akun_dev" argument and sent as the request parameter of the
     * same name.
     */
    String id_akun_dev;

    ImageView img_developer_header,img_developer_icon;
    RecyclerView rec_developer_list;
    TextView dev_email,dev_whatsapp,dev_telegram,dev_web,nama_developer;

    Recycler_Tema adapter_main;
    ArrayList<list_tema> list_tema_main;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_developer, container, false);

        img_developer_header = (ImageView)view.findViewById(R.id.img_developer_header);
        img_developer_icon = (ImageView)view.findViewById(R.id.img_developer_icon);
        rec_developer_list = (RecyclerView)view.findViewById(R.id.rec_developer_list);
        nama_developer = (TextView)view.findViewById(R.id.nama_developer);
        dev_email = (TextView)view.findViewById(R.id.dev_email);
        dev_whatsapp = (TextView)view.findViewById(R.id.dev_whatsapp);
        dev_telegram = (TextView)view.findViewById(R.id.dev_telegram);
        dev_web = (TextView)view.findViewById(R.id.dev_website);



        // Without an "id_akun_dev" argument the dialog is dismissed and id_akun_dev stays null.
        Bundle args = getArguments();
        if (args != null && args.containsKey("id_akun_dev")) {
            id_akun_dev = args.getString("id_akun_dev");
        }else{
            dismiss();
        }

        getDataAkun();

        return view;
    }

    /**
     * Sends the detail request for id_akun_dev to the store endpoint; request code 1 routes the
     * reply to the matching branch of onTaskCompleted.
     */
    public void getDataAkun(){
        Map<String,String> params = new HashMap<String, String>();
        params.put("url",getString(R.string.endpoint)+"toko/store/get_detail_akun.php");
        params.put("id_akun_dev",id_akun_dev);

        new HttpRequesterNew(getActivity(),params,1,this);
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        if(request_code == 1){
            try{
                JSONObject object = new JSONObject(response);

                // Any status other than "ok" shows a warning and closes the dialog. An "ok" reply
                // without a "developer" object leaves the views as inflated.
                if(object.optString("status").equals("ok")){
                    JSONObject data = object.optJSONObject("data");
                    if(data != null && data.has("developer")){
                        JSONObject developer = data.optJSONObject("developer");

                        Picasso.with(getActivity()).load(developer.optString("url_icon")).placeholder(R.drawable.progress_image).into(img_developer_icon);
                        Picasso.with(getActivity()).load(developer.optString("url_banner")).placeholder(R.drawable.progress_image).into(img_developer_header);

                        nama_developer.setText(developer.optString("nama_developer"));
                        dev_email.setText(developer.optString("email_developer"));
                        // optString turns a JSON null into the text "null", so Telegram and
                        // website fall back to "-" in that case; email and WhatsApp are shown as
                        // received.
                        dev_telegram.setText(!developer.optString("telegram_developer").equals("null") ? developer.optString("telegram_developer") : "-");
                        dev_web.setText(!developer.optString("alamat_web").equals("null") ? developer.optString("alamat_web") : "-");
                        dev_whatsapp.setText(developer.optString("wa_developer"));

                        // The grid is built only when list_tema has at least one entry; an empty
                        // or absent array leaves the RecyclerView without an adapter.
                        list_tema_main = new ArrayList<>();
                        JSONArray list_tema = data.optJSONArray("list_tema");
                        if(list_tema != null && list_tema.length() > 0){

                            for (int i = 0; i < list_tema.length(); i++) {
                                JSONObject object1 = list_tema.getJSONObject(i);
                                list_tema_main.add(new list_tema(
                                        object1.optString("id_tema"),
                                        object1.optString("nama_tema"),
                                        object1.optString("selogan"),
                                        object1.optString("mobile"),
                                        object1.optString("icon_tema"),
                                        object1.optString("harga"),
                                        object1.optString("tipe_fitur")
                                ));
                            }

                            adapter_main = new Recycler_Tema(getActivity(),list_tema_main);

                            // set layoutManager
                            rec_developer_list.setHasFixedSize(true);
                            // Two vertical columns; the staggered layout lets cards of unequal
                            // height stack without row alignment.
                            StaggeredGridLayoutManager sg = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
                            rec_developer_list.setLayoutManager(sg);
                            rec_developer_list.setAdapter(adapter_main);

                        }
                    }

                }else{
                    Toasty.warning(getActivity(),"Data tidak ditemukan",Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }catch (Exception e){
                // Parse and view errors are only logged; whatever was already set stays on screen
                // and the dialog stays open.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimeOut(int request_code) {

    }

    /**
     * setStyle has to run before the dialog is created, which is why it sits in onCreate and not
     * in onStart.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // full-screen dialog style
        setStyle(DialogFragment.STYLE_NORMAL,R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown embedded rather than as a dialog. Otherwise
        // the window, which exists by onStart, is sized to MATCH_PARENT both ways and given the
        // slide animation.
        if (dialog != null) {

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

}
