package com.alrozo.TOKO.TRANSAKSI;

import android.content.Context;
import android.util.AttributeSet;

import com.alrozo.TOKO.STORE.TouchImageView;

/**
 * The zoomable image of the image viewer: pinch-zoom and drag as in TouchImageView.
 */
public class ZoomImage extends TouchImageView {

    public ZoomImage(Context context) {
        super(context);
    }

    public ZoomImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
