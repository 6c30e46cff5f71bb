/*
 * Receives MaintenanceMode's choice: a member id or "all", or cancellation.
 */
package com.alrozo.APLIKASI;

public interface OnMaintenanceSet {
    void onMaintenanceDataSet(String key);
    void onCancelMaintenance();
}
