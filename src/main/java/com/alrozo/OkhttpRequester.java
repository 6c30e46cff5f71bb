/*
 * Sends one multipart HTTP request as soon as it is constructed and reports the result to an
 * AsyncTaskCompleteListener on the UI thread. The constructor takes the target from the "url"
 * entry of the parameter map. buatHttpCall turns the remaining entries into form fields or image
 * file parts, adds client identity fields and enqueues the call on a client backed by a shared
 * cache. The callback reads the body on the worker thread, then on the UI thread calls
 * GueUtils.removeSimpleProgressDialog and either forwards the raw text or acts on a JSON "status"
 * field by showing toasts, signing out or rewriting URLs. CacheInterceptor makes each network
 * response cacheable for fifteen minutes.
 */
package com.alrozo;

import android.app.Activity;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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

public class OkhttpRequester {
        private int serviceCode;
        private Activity activity;
        /**
         * The caller's map is used directly: its "url" entry is removed, and the callback later
         * reads it again to check for the "instagram" key.
         */
        private Map<String, String> map;
        private AsyncTaskCompleteListener mAsynclistener;
        /**
         * Every file part is sent with this type, whatever the file's real content.
         */
        final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

        /**
         * The request starts inside the constructor, so creating the object is enough to send it.
         * param must hold a "url" entry, and kode is passed back unchanged in every listener call
         * so that one listener can tell requests apart.
         */
        public OkhttpRequester(Activity activities, Map<String, String> param, int kode, AsyncTaskCompleteListener listener) {
            this.map = param;
            this.serviceCode = kode;
            this.activity = activities;
            this.mAsynclistener = listener;
            buatHttpCall(param.get("url"));
        }

    private void buatHttpCall(final String url) {
            // Removing the entry keeps the URL itself from being sent as a form field.
            map.remove("url");

            // With a null activity nothing is sent and the listener is never called.
            if (activity != null) {
                // Each call builds a new client but takes its cache from HttpRequesterNew, so a
                // response stored by one request can serve later ones.
                OkHttpClient okHttpClient = new OkHttpClient.Builder().cache(HttpRequesterNew.getSharedCache(activity)) // 10 MiB
                        .addNetworkInterceptor(new CacheInterceptor()).build();


                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                for (String key : map.keySet()) {
                    // Any key containing "filename", such as "filename1", is treated as a path on
                    // disk. Its file is uploaded under its base name, so "/sdcard/a/pic.jpg" is
                    // sent as "pic.jpg".
                    if (key.contains("filename")) {
                        final File file = new File(map.get(key));
                        String fileName = file.getName();
                        body.addFormDataPart(key, fileName, RequestBody.create(MEDIA_TYPE_IMAGE, file));
                    } else {
                        body.addFormDataPart(key, map.get(key));
                    }
                }

                // Identity fields are added only when a client id is stored, and only when the
                // caller did not supply its own. The "helps" field is skipped whenever the map
                // already has a "token" key.
                if (!GueUtils.id_client(activity).equals("none")) {
                    if (map.get("token") == null) {
                        body.addFormDataPart("helps", GueUtils.token(activity));
                    }
                    if (map.get("id_client") == null) {
                        body.addFormDataPart("id_client", GueUtils.id_client(activity));
                    }
                }
                if (map.get("id_aplikasi") == null && !GueUtils.id_aplikasi(activity).equals("none")) {
                    body.addFormDataPart("id_aplikasi", GueUtils.id_aplikasi(activity));
                }

                // Added to every request, after the caller's fields.
                body.addFormDataPart("api", "2");

                Request request;
                // A map with an "instagram" key is sent as a plain GET to the same URL, so the
                // form built above is not used. Its response is later passed on without JSON
                // parsing.
                if(map.containsKey("instagram")){
                   request = new Request.Builder()
                            .url(url)
                            .build();
                } else {
                    MultipartBody pageBody = body.build();
                    request = new Request.Builder()
                            .url(url)
                            .post(pageBody)
                            .build();
                }


                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any I/O failure is reported through onTimeOut, not only a timeout.
                        if(activity != null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GueUtils.removeSimpleProgressDialog();
                                    Toasty.error(activity,"Pastikan internet anda berjalan dengan baik", Toast.LENGTH_SHORT,true).show();
                                    mAsynclistener.onTimeOut(serviceCode);
                                }
                            });
                        }
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the OkHttp worker thread because string() does
                        // network I/O and can be read only once. The UI runnable then uses the
                        // captured text and status flag.
                        final String res = response.body().string();
                        final Boolean successful = response.isSuccessful();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GueUtils.removeSimpleProgressDialog();
                                    if (successful) {
                                        try{
                                            if(map.containsKey("instagram")){
                                                mAsynclistener.onTaskCompleted(res,serviceCode);
                                            } else {
                                                JSONObject object = new JSONObject(res);
                                                // The checks run in order, so a "helps" status signs
                                                // the user out even when override fields are
                                                // present. Only the last branch forwards an ordinary
                                                // response unchanged.
                                                if (object.optString("status").equals("helps")) {
                                                    FirebaseAuth.getInstance().signOut();
                                                    Toasty.error(activity, "Silahkan login kembali", Toast.LENGTH_LONG, true).show();
                                                    GueUtils.logout(activity);
                                                } else if (object.optString("status").equals("error")) {
                                                    Toasty.warning(activity, "Maaf, terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                                                } else if (object.has("override_img_uploaded")) {
                                                    // Every occurrence of url_replace1 in the raw body
                                                    // text is replaced by url_replace2 before
                                                    // forwarding. With "old" and "new", a body
                                                    // containing "old/p.jpg" arrives as "new/p.jpg". If
                                                    // either key is missing, the listener is not called
                                                    // at all.
                                                    JSONObject obj = object.getJSONObject("override_img_uploaded");
                                                    if (obj.has("url_replace1") && obj.has("url_replace2")) {
                                                        String replaced = res.replace(obj.optString("url_replace1"), obj.optString("url_replace2"));
                                                        mAsynclistener.onTaskCompleted(replaced, serviceCode);
                                                    }
                                                } else if (object.optBoolean("override_status_respons",false) || object.optString("status").equals("notify")) {
                                                    // status_notify picks the toast style from error,
                                                    // warning or info, and any other value shows
                                                    // nothing. The listener still gets the raw body only
                                                    // when lanjut_callback is true.
                                                    if (object.optString("status_notify").equals("error")) {
                                                        Toasty.error(activity, object.optString("pesan_notify"), Toast.LENGTH_LONG).show();
                                                    } else if (object.optString("status_notify").equals("warning")){
                                                        Toasty.warning(activity, object.optString("pesan_notify"), Toast.LENGTH_LONG).show();
                                                    } else if (object.optString("status_notify").equals("info")){
                                                        Toasty.info(activity, object.optString("pesan_notify"), Toast.LENGTH_LONG).show();
                                                    }
                                                    if (object.optBoolean("lanjut_callback",false)) {
                                                        mAsynclistener.onTaskCompleted(res, serviceCode);
                                                    }
                                                } else {
                                                    mAsynclistener.onTaskCompleted(res,serviceCode);
                                                }
                                            }
                                        } catch (JSONException e){
                                            // A body that is not JSON is still forwarded if it
                                            // contains "Received" or "Average"; any other
                                            // unparsable body only shows a toast.
                                            if(res.contains("Received") || res.contains("Average")){
                                                mAsynclistener.onTaskCompleted(res,serviceCode);
                                            } else {
                                                Toasty.warning(activity,"Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
                                            }
                                        }catch (Exception e){

                                        }

                                    } else {
                                        // On a non-2xx status only "instagram" requests reach the
                                        // listener, and they get the literal "gagal". Other
                                        // requests get a toast and no callback.
                                        if(map.containsKey("instagram")){
                                            mAsynclistener.onTaskCompleted("gagal",serviceCode);
                                        } else {
                                            Toasty.warning(activity, "Maaf, server kami saat ini sedang mengalami gangguan", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
    }


    public class  CacheInterceptor  implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Response response = chain.proceed(chain.request());

            // re-write response header to force use of cache
            CacheControl cacheControl = new CacheControl.Builder()
                    .maxAge(15, TimeUnit.MINUTES)
                    .build();

            return response.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", cacheControl.toString())
                    .build();
        }
    }

    public static void longInfo(String str) {
    }


}
