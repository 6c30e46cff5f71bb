package com.alrozo.DASHBOARD;

/**
 * Tells the main screen what the backend reported about the store's plan: the current plan, an
 * ending plan, a low API quota, and whether an APK of the store app can be downloaded.
 */
public interface ExpiredListener {
    void onPaketExpired(String status, String tanggal);

    void statusPaketSekarang(String status);

    void isApkAvailable(Boolean status, String link);

    void onKuotaApi();
}
