/*
 * Sends one asynchronous OkHttp request per instance as soon as it is constructed. The caller's
 * map must hold the target under "url". That entry is removed, and the remaining entries become
 * multipart form fields of a POST; if none remain, a GET is sent instead. The service code set at
 * construction decides the callback's work: 3 passes the body text to the listener on the UI
 * thread, 4 to 6 report success or failure through GueUtils.setImageProcesor with a fixed storage
 * name, and other codes ignore the reply.
 */
package com.alrozo;

import android.app.Activity;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NonBlockingRequester {
    private AsyncTaskCompleteListener mAsynclistener;
    Activity activity;
    private Map<String, String> map;
    int serviceCode;

    /**
     * With no activity or listener, service code 0 matches no callback branch, so the request is
     * sent and its response is only closed.
     */
    public NonBlockingRequester(Map<String, String> params) {
        this.map = params;
        this.serviceCode = 0;
        this.buatHttpCall();
    }

    public NonBlockingRequester(Activity activity, Map<String, String> params, int serviceCode, AsyncTaskCompleteListener mAsynclistener) {
        this.activity = activity;
        this.map = params;
        this.serviceCode = serviceCode;
        this.mAsynclistener = mAsynclistener;
        this.buatHttpCall();
    }

    private void buatHttpCall(){
        try {

            String url = map.get("url");
            // This changes the caller's map, so a second requester built from the same map would
            // find no "url".
            map.remove("url");

            Request request;

            // Each request gets a new client with an 8-second connect timeout; read and write
            // timeouts keep OkHttp's defaults.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .build();

            // Example: {"url": u, "email": e} becomes a POST to u with a single "email" part,
            // while {"url": u} alone becomes a GET.
            if (map.size() > 0) {
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                for (String key : map.keySet()) {
                    builder.addFormDataPart(key, map.get(key));
                }
                MultipartBody requestBody = builder.build();
                request = new Request
                        .Builder()
                        .url(url)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .post(requestBody)
                        .build();
            } else {
                request = new Request
                        .Builder()
                        .url(url)
                        .get()
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();
            }

            // enqueue returns at once, and the callbacks run on an OkHttp background thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection errors and timeouts report false for codes 4–6 and do nothing for
                    // other codes.
                    if (serviceCode == 4) {
                        GueUtils.setImageProcesor(activity, "storage1", false);
                    } else if (serviceCode == 5) {
                        GueUtils.setImageProcesor(activity, "storage3", false);
                    } else if (serviceCode == 6) {
                        GueUtils.setImageProcesor(activity, "storage4", false);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if(response.isSuccessful()){
                        if (serviceCode == 3) {
                            try {
                                // The body is read here on the background thread, because string()
                                // does I/O; only the result is handed to the UI thread.
                                final String res = response.body().string();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAsynclistener != null) {
                                            mAsynclistener.onTaskCompleted(res, serviceCode);
                                        }
                                    }
                                });
                            } catch (IOException e) {

                            }
                        } else if (serviceCode == 4) {
                            GueUtils.setImageProcesor(activity, "storage1", true);
                        } else if (serviceCode == 5) {
                            GueUtils.setImageProcesor(activity, "storage3", true);
                        } else if (serviceCode == 6) {
                            GueUtils.setImageProcesor(activity, "storage4", true);
                        }
                    } else {
                        // A non-2xx response counts as a failure for codes 4–6, the same as
                        // onFailure.
                        if (serviceCode == 4) {
                            GueUtils.setImageProcesor(activity, "storage1", false);
                        } else if (serviceCode == 5) {
                            GueUtils.setImageProcesor(activity, "storage3", false);
                        } else if (serviceCode == 6) {
                            GueUtils.setImageProcesor(activity, "storage4", false);
                        }
                    }
                    // Releases the connection; for code 3 the body was already read into res.
                    response.close();
                }
            });
        } catch (Exception e) {

        }
    }
}
