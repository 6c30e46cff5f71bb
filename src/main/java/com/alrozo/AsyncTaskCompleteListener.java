/*
 * Callback a background request uses to report a response or a timeout.
 */
package com.alrozo;

public interface AsyncTaskCompleteListener {
    void onTaskCompleted(String response,int reqCode);
    void onTimeOut(int reqCode);
}
