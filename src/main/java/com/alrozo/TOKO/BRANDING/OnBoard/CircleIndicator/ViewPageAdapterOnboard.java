/*
 * Shows the onboarding images as ViewPager pages, one ImageView per string in the dialog's path
 * list, loaded through Picasso from an https URL or a local file. The list is read from the dialog
 * on every call, not copied, so the page count and content follow its current entries.
 */
package com.alrozo.TOKO.BRANDING.OnBoard.CircleIndicator;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alrozo.TOKO.BRANDING.OnBoard.OnBoardDialog;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Pages of the onboarding preview: one image per entry of the dialog's image list, an https URL or
 * a local file path, read live so the pages follow the dialog's slots.
 */
public class ViewPageAdapterOnboard extends PagerAdapter {

    private final OnBoardDialog dialog;

    public ViewPageAdapterOnboard(OnBoardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        // A null list means no pages, not an error.
        return dialog.getPath_string() == null ? 0 : dialog.getPath_string().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key that instantiateItem returns is the ImageView itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = dialog.getPath_string().get(position);
        // Only an https URL is loaded as a web address; any other string is wrapped as a local
        // file path.
        Uri uri = URLUtil.isHttpsUrl(path) ? Uri.parse(path) : Uri.fromFile(new File(path));
        Picasso.with(container.getContext()).load(uri).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
