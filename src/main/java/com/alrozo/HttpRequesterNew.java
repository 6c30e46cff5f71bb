/*
 * Builds a multipart POST from a caller's key-value map, sends it asynchronously with OkHttp
 * through a shared disk cache, and reports the reply to an AsyncTaskCompleteListener tagged with
 * serviceCode. The constructor starts the request at once, so each instance makes at most one
 * call. Form fields come from the map, plus token and id fields when they are set and a fixed api
 * field. The reply is read on OkHttp's thread and then handled on the UI thread, where a JSON
 * "status" field decides between toasts, a logout, or passing the body to onTaskCompleted.
 */
package com.alrozo;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequesterNew {

    /**
     * Media type used for every file part, whatever format the file really has.
     */
    final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    private final int serviceCode;
    private final AsyncTaskCompleteListener mAsynclistener;
    private final Map<String, String> map;
    private final Activity activity;
    /**
     * Created lazily in getSharedCache and then reused by every client this class builds, so all
     * requests share one on-disk response store.
     */
    private static Cache sharedCache;

    /** The one disk cache on the app's cache folder; OkhttpRequester uses it too. */
    static synchronized Cache getSharedCache(Activity activity) {
        if (sharedCache == null) {
            // The size limit is 10*1024*1024 = 10,485,760 bytes, stored in the activity's cache
            // directory.
            sharedCache = new Cache(activity.getCacheDir(), 10*1024*1024);
        }
        return sharedCache;
    }

    /**
     * Starts the network call immediately, so callers make no further call. The caller's map is
     * changed in place, because "url" is removed from it.
     */
    public HttpRequesterNew(Activity activity, Map<String, String> map, int serviceCode, AsyncTaskCompleteListener mAsyncTaskCompleteListener) {
        this.map = map;
        this.serviceCode = serviceCode;
        this.activity = activity;
        this.mAsynclistener = mAsyncTaskCompleteListener;
        // Read here because buatHttpCall removes this entry before it builds the form.
        String url = map.get("url");
        buatHttpCall(url);
    }



    private void buatHttpCall(String url) {
        // Removing "url" keeps it out of the form fields built from the remaining entries.
        map.remove("url");

        // With no activity, or one that is finishing, nothing is sent and the listener is never
        // called.
        if (activity != null && !activity.isFinishing()) {

            MultipartBody.Builder MyRequestBody = new MultipartBody.Builder();
            MyRequestBody.setType(MultipartBody.FORM);

            if (map.size() > 0) {

                Set<String> keys = map.keySet();

                for (String key : keys) {

                    // A single null value aborts the whole request after a toast. Parts already
                    // added are discarded and the listener gets no callback.
                    if (map.get(key) != null) {

                        // Key yang mengandung "filename" dikirim sebagai file
                        if (key.contains("filename")) {
                            File sourceFile = new File(map.get(key));
                            MyRequestBody.addFormDataPart(key, sourceFile.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, sourceFile));
                        } else {
                            MyRequestBody.addFormDataPart(key, map.get(key));
                        }

                    } else {
                        Toasty.error(activity, "Data tidak lengkap, silahkan coba buka ulang halaman ini",
                                Toasty.LENGTH_LONG).show();
                        return;
                    }

                }
            }

            // The three credential fields are added only when neither id_client nor id_aplikasi is
            // "none". Otherwise the form carries no token.
            if ((!GueUtils.id_client(activity).equals("none")) &&
                    (!GueUtils.id_aplikasi(activity).equals("none"))) {
                MyRequestBody.addFormDataPart("token", GueUtils.token(activity));

                MyRequestBody.addFormDataPart("id_client", GueUtils.id_client(activity));
                MyRequestBody.addFormDataPart("id_aplikasi", GueUtils.id_aplikasi(activity));
            }

            // Sent on every request, after the caller's fields.
            MyRequestBody.addFormDataPart("api", String.valueOf(182));

            RequestBody postBody = MyRequestBody.build();

            Request request;

            request = new Request.Builder().url(url).post(postBody).build();

            OkHttpClient client;


            // Only the presence of the key matters, and its entry has already been added as a form
            // field by the loop above. Without the key, OkHttp's default timeouts apply.
            if (map.containsKey("moreTimeout")) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .cache(getSharedCache(activity))
                        .addNetworkInterceptor(new CacheInterceptor())
                        .build();
            } else {
                client = new OkHttpClient.Builder()
                        .cache(getSharedCache(activity))
                        .addNetworkInterceptor(new CacheInterceptor())
                        .build();
            }


            // enqueue runs the call on an OkHttp worker thread, so both callbacks switch to the UI
            // thread before touching toasts, the progress dialog or the listener.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // If the activity is finishing, the failure is dropped and onTimeOut is not
                    // called.
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                GueUtils.removeSimpleProgressDialog();
                                Toasty.error(activity, "Pastikan internet anda berjalan dengan baik",
                                        Toasty.LENGTH_SHORT, true).show();
                                // Every IOException from the call is reported here, not only
                                // timeouts.
                                mAsynclistener.onTimeOut(serviceCode);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read on the worker thread because string() blocks and consumes
                    // it. It can be read only once, so the text is kept in res for the UI-thread
                    // code.
                    final String res = response.body().string();
                    final Boolean status = response.isSuccessful();

                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                GueUtils.removeSimpleProgressDialog();
                                // A non-2xx status shows a warning and never reaches the listener.
                                if (status) {
                                    try {
                                        final JSONObject obj = new JSONObject(res);

                                        // These first three status values end handling here. Each
                                        // shows a message, unauthorized also signs out of Firebase
                                        // and calls GueUtils.logout, and the listener is not
                                        // called.
                                        if (obj.optString("status").equals("unauthorized")) {
                                            FirebaseAuth.getInstance().signOut();
                                            Toasty.error(activity, "Silahkan login kembali",
                                                    Toasty.LENGTH_LONG, true).show();
                                            GueUtils.logout(activity);
                                        } else if (obj.optString("status").equals("server_error")) {
                                            Toasty.warning(activity, "Maaf, terjadi kesalahan pada server",
                                                    Toasty.LENGTH_LONG).show();
                                        } else if (obj.optString("status").equals("bad_request")) {
                                            Toasty.error(activity, "Terjadi kesalahan saat mengirim data, coba lakukan login ulang.",
                                                    Toasty.LENGTH_LONG).show();
                                        } else {
                                            // Either condition sends the reply down the notify
                                            // path. A toast is chosen by status_notify, and any
                                            // other value shows none. The listener is called only
                                            // when lanjut_callback is true.
                                            if (obj.optBoolean("override_status_respons", false) ||
                                                    obj.optString("status").equals("notify")) {

                                                if (obj.optString("status_notify").equals("error")) {
                                                    Toasty.error(activity, obj.optString("pesan_notify"), Toasty.LENGTH_LONG).show();
                                                } else if (obj.optString("status_notify").equals("warning")) {
                                                    Toasty.warning(activity, obj.optString("pesan_notify"), Toasty.LENGTH_LONG).show();
                                                } else if (obj.optString("status_notify").equals("info")) {
                                                    Toasty.info(activity, obj.optString("pesan_notify"), Toasty.LENGTH_LONG).show();
                                                }

                                                if (obj.optBoolean("lanjut_callback", false)) {
                                                    mAsynclistener.onTaskCompleted(res, serviceCode);
                                                }
                                            } else {
                                                if (obj.has("url_replace1")
                                                        && obj.has("url_replace2")) {
                                                    String re_res = res.replace(obj.optString("url_replace1"), obj.optString("url_replace2"));
                                                    mAsynclistener.onTaskCompleted(re_res, serviceCode);
                                                } else {
                                                    mAsynclistener.onTaskCompleted(res, serviceCode);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A body that is not a JSON object ends up here, and the
                                        // listener is not called.
                                        e.printStackTrace();
                                        Toasty.warning(activity, "Terjadi kesalahan saat mengambil data",
                                                Toasty.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toasty.warning(activity, "Maaf, server kami saat ini sedang mengalami gangguan",
                                            Toasty.LENGTH_LONG).show();
                                }

                            }
                        });
                    }
                }
            });


        }

    }

    /**
     * Registered as a network interceptor, so it rewrites responses that come from the network
     * before the cache decides whether to store them.
     */
    private static class CacheInterceptor implements Interceptor
    {
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Response originalResponse = chain.proceed(chain.request());

            CacheControl cacheControl = new CacheControl.Builder()
                    .maxAge(15, TimeUnit.MINUTES)
                    .build();

            // Drops the server's caching headers and replaces them with max-age=900, which is 15
            // minutes, whatever the server sent.
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", cacheControl.toString())
                    .build();
        }
    }

    public static void longInfo(String str) {
    }

}
