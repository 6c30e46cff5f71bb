/*
 * Full-screen DialogFragment that shows the image from the "url" argument in iv_content. When
 * "url_list" holds more than one URL, it also shows a row of thumbnails that swap the main image
 * when tapped. Arguments are read in onCreateView and the main load starts in onStart. The
 * thumbnail row is built only after that load succeeds.
 */
package com.alrozo.TOKO.STORE;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.alrozo.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DialogDetailGambar extends DialogFragment {
    /**
     * Set once the main load starts, so later onStart calls do not reload the image or add a
     * second thumbnail row.
     */
    Boolean cek = false;
    TouchImageView iv_content;
    ImageView ic_back;
    String url;
    /**
     * Picasso keeps only a weak reference to a Target, so each pending MyView is held here until
     * its callback fires. Otherwise it could be collected and the image would never be shown.
     */
    private Set<Target> targetSet;
    ArrayList<String> url_list;
    LinearLayout linier_preview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_detail_gambar, container, false);
        iv_content = view.findViewById(R.id.iv_content);
        ic_back = view.findViewById(R.id.ic_back);
        linier_preview = view.findViewById(R.id.linier_preview);
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // getArguments must be non-null here. url_list may be null, in which case setViewPreview's
        // size call throws into its catch and no thumbnails appear.
        url = getArguments().getString("url");
        url_list = getArguments().getStringArrayList("url_list");

        targetSet = new HashSet<>();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
        if (!cek) {
            // A null or empty url shows a warning and closes the dialog instead of loading.
            if (url != null && !url.equals("")) {
                MyView target = new MyView();
                targetSet.add(target);
                Picasso.with(getActivity()).load(url).into(target);
                cek = true;
            } else {
                Toasty.warning(getActivity(), "Tidak dapat membuka gambar, silahkan coba kembali").show();
                dismiss();
            }
        }
    }

    /**
     * Receives the main bitmap and builds the thumbnail row only on success. Both success and
     * failure remove it from targetSet.
     */
    public class MyView implements Target {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            iv_content.setImageBitmap(bitmap);
            setViewPreview();
            targetSet.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            targetSet.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    private void setViewPreview() {
        try {
            if (url_list.size() > 1) {
                // One shared params object with weight 1.0 gives every thumbnail an equal share of
                // linier_preview; for example, three URLs each take a third.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                for (int i = 0; i < url_list.size(); i++) {
                    String temp = url_list.get(i);
                    ImageView img_gambar = new ImageView(getActivity());
                    img_gambar.setLayoutParams(layoutParams);
                    linier_preview.addView(img_gambar);
                    Picasso.with(getActivity()).load(temp).into(img_gambar);
                    img_gambar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // temp is the URL of that iteration, so each thumbnail loads its own
                            // image into iv_content, with a placeholder shown while it loads.
                            Picasso.with(getActivity()).load(temp).placeholder(R.drawable.progress_image).into(iv_content);
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }
}
