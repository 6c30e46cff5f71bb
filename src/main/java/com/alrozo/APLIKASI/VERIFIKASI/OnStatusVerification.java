/*
 * Callback an upload dialog uses to report success and whether a second step follows.
 */
package com.alrozo.APLIKASI.VERIFIKASI;

public interface OnStatusVerification {
    void onStatusVerificationComplete(Boolean uploaded, Boolean step2);
}
