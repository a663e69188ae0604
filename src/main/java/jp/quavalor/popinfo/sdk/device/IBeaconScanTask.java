/*
 * Starts an LE scan with a BeaconScanCallback, blocks the running thread for half the configured
 * interval, then stops the scan. It does nothing when there is no adapter or Bluetooth is off.
 */
package jp.quavalor.popinfo.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import jp.quavalor.popinfo.sdk.common.PLog;

/**
 * Scans for iBeacons for half a scan interval; each beacon found is reported once.
 */
final class IBeaconScanTask implements Runnable {
    private final Context context;

    IBeaconScanTask(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        BluetoothManager.BeaconScanCallback callback = new BluetoothManager.BeaconScanCallback(context);
        try {
            if (!adapter.startLeScan(callback)) {
                PLog.e("<BLT_DBG> iBeacon scan could not start");
                return;
            }
            // Thread.sleep takes milliseconds, so an interval of 10000 gives a 5000 ms scan; an
            // interrupt ends the wait early.
            Thread.sleep(BluetoothManager.getBluetoothScanInterval(context) / 2);
        } catch (InterruptedException | SecurityException e) {
            PLog.e(e);
        } finally {
            // The stop runs even after a failed start or a thrown wait, and it is given the same
            // callback object that started the scan.
            try {
                adapter.stopLeScan(callback);
            } catch (SecurityException e) {
                PLog.e(e);
            }
        }
    }
}
