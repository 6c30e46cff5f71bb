package com.alrozo.IMAGEPICKER;

import android.net.Uri;

/** Receives the picked, cropped and scaled image as a file Uri in the cache folder. */
public interface OnImagePickedListener {
    void onImagePicked(Uri imageUri);
}
