/*
 * Full-screen dialog fragment that previews a page in a WebView with JavaScript and DOM storage
 * on. The page comes from either of two sources: if the arguments carry "token_preview", it loads
 * a preview URL built from the app id and that token. Otherwise a caller can push raw HTML through
 * setKode_html. The WebView client hides the spinner once a page finishes. When the "is_script"
 * argument is true, it also blocks navigation away from the preview.
 */
package com.alrozo;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DialogHtmlPreview extends DialogFragment {
    TextView txt_preview_judul;
    WebView webview_preview_html;
    ProgressBar webview_preview_progress;
    /**
     * When true, every link navigation inside the preview is cancelled and a notice dialog is
     * shown instead.
     */
    boolean isScript = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.webview_preview, container, false);
        ImageButton buttonClose = (ImageButton) view.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHtmlPreview.this.dismiss();
            }
        });
        webview_preview_progress = view.findViewById(R.id.webview_preview_progress);
        webview_preview_html = view.findViewById(R.id.webview_preview_html);
        txt_preview_judul = view.findViewById(R.id.txt_preview_judul);

        webview_preview_html.setWebViewClient(new myWebClientPreview());
        WebSettings webSettings = webview_preview_html.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        // Without arguments, or without "token_preview", nothing loads here and the view waits for
        // setKode_html. The user agent is the app id followed by the "token_tema" argument.
        Bundle argumen = getArguments();
        if (argumen != null) {
            if (argumen.containsKey("token_preview")){
                isScript = argumen.getBoolean("is_script");
                webview_preview_html.getSettings().setUserAgentString(GueUtils.id_aplikasi(getActivity())+argumen.getString("token_tema"));
                String url_get = getActivity().getString(R.string.endpoint)+"toko/store/get_url_preview.php?id="+GueUtils.id_aplikasi(getActivity())+"&token_preview="+argumen.getString("token_preview");
                webview_preview_html.loadUrl( url_get);
            }
        }
        return view;
    }
    /**
     * Posts the load 500 ms later so it can be called right after showing the dialog, before the
     * view exists. If by then the fragment is detached or not visible, the HTML is silently
     * dropped. new Handler() binds to the calling thread's Looper, so this must be called from a
     * thread that has one, normally the main thread.
     */
    public void setKode_html(final String kode_html) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null && isVisible()){
                    webview_preview_html.loadDataWithBaseURL( null, kode_html, "text/html", "utf-8", null);
                }
            }
        }, 500);
    }
    /**
     * Returning true from shouldOverrideUrlLoading cancels the navigation. Returning false lets
     * the WebView load the URL itself.
     */
    private class myWebClientPreview extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isScript){
                new AlertDialog.Builder(getActivity()).setMessage("Halaman lain hanya bisa dibuka jika script diakses didalam apk olshop")
                        .setPositiveButton("Tutup", null).show();
                return true;
            }
            return false;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webview_preview_progress.setVisibility(View.GONE);
            webview_preview_html.setAlpha(1.0f);
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate rather than later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null){
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);

            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
