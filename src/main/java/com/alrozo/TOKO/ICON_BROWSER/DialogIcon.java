/*
 * Full-screen dialog fragment that fetches a JSON array of icon URLs, shows them in a four-column
 * grid, and passes the tapped URL to an OnIconSelected listener before dismissing. The list
 * request uses request code 1, and its completion also wires the upload button, so a click before
 * the list arrives does nothing. Free and lite tiers get an upgrade prompt instead of an upload.
 * Other tiers pick and crop a square PNG sized by tier, confirm it, then upload with request code
 * 2. An "ok" reply hands the server file name to the same listener, so the listener must be set
 * before any selection.
 */
package com.alrozo.TOKO.ICON_BROWSER;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.OkhttpRequester;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogIcon extends DialogFragment implements AsyncTaskCompleteListener {

    /**
     * Parsed reply of request 1; the adapter reads both its item count and each URL from this
     * array.
     */
    JSONArray jsonArray;
    RecyclerView rv_icon_browser;
    GridLayoutManager gridLayoutManager;
    ImagePicker imagePicker;
    /**
     * Local path of the cropped image, set when the user confirms; uploadImage returns early when
     * it is null or empty.
     */
    String filename;
    Button upload_new;
    OnIconSelected onIconSelected;
    /**
     * Crop edge in pixels for the bisnis tier; a "bisnis" argument overrides it.
     */
    Integer ukuran_bisnis = 160;
    /**
     * Crop edge in pixels for the pro tier; a "pro" argument overrides it.
     */
    Integer ukuran_pro = 90;

    /**
     * Call before the dialog is shown, since both grid taps and successful uploads call the
     * listener without a null check.
     */
    public void setIconListener(OnIconSelected onIconSelected){
        this.onIconSelected = onIconSelected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.dialog_icon_browser,container, false);

        mView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rv_icon_browser = mView.findViewById(R.id.rv_icon_browser);
        upload_new = mView.findViewById(R.id.upload_new);

        if (getArguments() != null) {
            // Both keys are read whenever any arguments exist, and Bundle.getInt gives 0 for an
            // absent key, replacing the 160 and 90 defaults.
            ukuran_bisnis = getArguments().getInt("bisnis");
            ukuran_pro = getArguments().getInt("pro");
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("url", getString(R.string.icon_store) + "geticon.html");
        param.put("instagram", "instagram");
        // The reply arrives in onTaskCompleted with request code 1, because this fragment is
        // passed as the listener.
        new OkhttpRequester(getActivity(), param, 1, DialogIcon.this);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        try {
            if (requestCode == 1) {
                // A reply that is not a JSON array throws here into the empty catch, leaving the
                // grid empty and the upload button without a handler.
                jsonArray = new JSONArray(response);

                Recycle_Icon recycle_icon = new Recycle_Icon(getActivity());
                gridLayoutManager = new GridLayoutManager(getActivity(),4);
                rv_icon_browser.setLayoutManager(gridLayoutManager);
                rv_icon_browser.setHasFixedSize(true);
                rv_icon_browser.setAdapter(recycle_icon);

                upload_new.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only "free" and "lite" are blocked; any other tier value, including
                        // "pro" and "bisnis", reaches the picker branch.
                        if (GueUtils.tipePremium(getActivity()).equals("free") || GueUtils.tipePremium(getActivity()).equals("lite")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                    .setMessage("Upload icon tambahan tersedia di paket PRO dan BISNIS, silahkan upgrade paket anda")
                                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), PricingActivity.class);
                                            getActivity().startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            builder.show();
                        } else { //user pro atau bisnis
                            // The picker is bound to the fragment the activity holds under tag
                            // "geticon", and onActivityResult below forwards results to it.
                            imagePicker = new ImagePicker(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("geticon"), new OnImagePickedListener() {
                                @Override
                                public void onImagePicked(final Uri imageUri) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                            .setMessage("Apakah anda yakin ingin mengupload icon ini?")
                                            .setPositiveButton("Upload Icon", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The URI path is used as the local file path sent
                                                    // with the upload.
                                                    filename = imageUri.getPath();
                                                    uploadImage();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("Kembali", null)
                                            .setIcon(R.drawable.ic_check_circle_48px);
                                    builder.show();
                                }
                            });

                            // With default sizes, bisnis crops 1:1 to 160x160 and every other
                            // allowed tier to 90x90, both as PNG.
                            if (GueUtils.tipePremium(getActivity()).equals("bisnis")){
                                imagePicker.setWithImageCrop(1,1,ukuran_bisnis,ukuran_bisnis, Bitmap.CompressFormat.PNG);
                            } else {
                                imagePicker.setWithImageCrop(1,1,ukuran_pro,ukuran_pro, Bitmap.CompressFormat.PNG);
                            }

                            imagePicker.choosePicture(true);

                        }
                    }
                });


            } else if (requestCode == 2) {
                JSONObject jsonObject = new JSONObject(response);
                // "tobig" shows a size error, "ok" returns file_name and closes, and any other
                // status leaves the dialog open with no message.
                if (jsonObject.optString("status").equals("tobig")) {
                    Toasty.error(getActivity(),"Gagal mengupload, file terlalu besar. Max 500kb").show();
                } else if (jsonObject.optString("status").equals("ok")){
                    onIconSelected.OnIconSelected(jsonObject.optString("file_name"));
                    GueUtils.deletePreviouslyCroppedFiles(getActivity());
                    dismiss();
                }

            }

        } catch (Exception e){
        }
    }

    /**
     * Time-outs for either request code leave the dialog unchanged.
     */
    @Override
    public void onTimeOut(int requestCode) {

    }

    private void uploadImage() {
        // TextUtils.isEmpty already covers null, so either check alone stops an upload with no
        // chosen file.
        if (filename == null || TextUtils.isEmpty(filename)) {
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        // The target is the image processor base plus icon_browser.php, tagged with the app and
        // client ids.
        param.put("url", GueUtils.getImageProcesor(getActivity()) + "icon_browser.php");
        param.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        String id_client = GueUtils.id_client(getActivity());
        param.put("id_client", id_client);
        // For client id "42" this gives "generate42.png".
        param.put("id_ase", "generate" + id_client + ekstensi());
        param.put("filename", filename); //filename local
        // The reply returns with request code 2; the progress dialog is shown after the request
        // object is created.
        new OkhttpRequester(getActivity(), param, 2, DialogIcon.this);
        GueUtils.showSimpleProgressDialog(getActivity(),"","Sedang mengupload icon",false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker exists only after a pro or bisnis user taps upload, so results arriving
        // before that are dropped.
        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.handlePermission(requestCode, grantResults);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style is applied here, and onStart also stretches the window to fill the
        // parent.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Runs on each start, so the window returns to full size and keeps the slide animation
            // after the fragment resumes.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Adapter over the outer jsonArray, where each cell shows one icon URL loaded by Picasso.
     */
    public class Recycle_Icon extends RecyclerView.Adapter<Recycle_Icon.ViewHolder>{

        Activity activity;

        public Recycle_Icon(Activity activity) {
            this.activity = activity;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_icon, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            try {

                // A placeholder drawable is shown while Picasso loads the URL at this position.
                Picasso.with(getActivity()).load(jsonArray.optString(position)).placeholder(R.drawable.progress_image).into(holder.icon_browser);

                holder.cardview_browser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped URL itself, not an uploaded file name, is what the listener
                        // receives here.
                        onIconSelected.OnIconSelected(jsonArray.optString(position));
                        dismiss();
                    }
                });

            } catch (Exception e){

            }

            }

        @Override
        public int getItemCount() {
            // Throws if jsonArray is null, which is why the adapter is attached only after
            // parsing.
            return jsonArray.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            CardView cardview_browser;
            ImageView icon_browser;

            public ViewHolder(View itemView) {
                super(itemView);

                cardview_browser = itemView.findViewById(R.id.cardview_browser);
                icon_browser = itemView.findViewById(R.id.icon_browser);

            }
        }

    }

    /**
     * Fixed extension that matches the PNG format used by the crop.
     */
    private String ekstensi(){
        return ".png";
    }

}
