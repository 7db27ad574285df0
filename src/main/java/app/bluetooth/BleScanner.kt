/*
 * Wraps Android BLE scanning. startScan checks that the adapter is on and location is enabled,
 * clears earlier results, and starts a low-latency scan. Its results pass through the inner
 * ScanListener to onDeviceFound and into a list that findDevice searches by MAC address. init must
 * run first, because it creates the single-thread executor and the listener. startScan then
 * submits a watcher task that stops the scan once more than TIMEOUT_MS has passed since
 * lastScanTime; stopScan and release end the scan early.
 */
package app.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.SystemClock
import androidx.core.location.LocationManagerCompat
import obbevio.SystemApiProxy
import java.util.LinkedList
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * 蓝牙搜索相关的方法封装
 */
class BleScanner(private val onDeviceFound: (ScanDevice) -> Unit) {

    /**
     * 释放资源
     */
    fun release() {
        stopScan()
        // shutdownNow interrupts a running watcher, and after it the executor rejects new tasks,
        // so init must run again before the next timed scan.
        executor?.shutdownNow()
    }

    var executor: ExecutorService? = null
    var scanCallback: ScanListener? = null
    /**
     * Holds every named result since the last startScan, with repeated sightings of one device
     * kept as separate entries; findDevice returns the first entry with a matching address.
     */
    private val scanResults = LinkedList<ScanResult>()
    private var scanTask: Future<Boolean>? = null

    /**
     * Written by startScan on the caller's thread and read by the watcher on the executor thread,
     * hence volatile.
     */
    @Volatile
    private var lastScanTime = 0L


    /**
     * 根据mac查找设备
     */
    fun findDevice(macAddress: String?): BluetoothDevice? = scanResults
        .find { it.device.address == macAddress }?.device

    /**
     * 初始化参数
     */
    fun init() {
        executor = Executors.newSingleThreadExecutor()
        scanCallback = ScanListener()
    }


    /**
     * 开始搜索
     */
    @SuppressLint("MissingPermission")
    fun startScan(context: Context) {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val scanner = bluetoothAdapter.bluetoothLeScanner
        // Returns without scanning or reporting anything when the adapter is off or has no LE
        // scanner.
        if (!bluetoothAdapter.isEnabled || scanner == null) {
            return
        }

        if (!LocationManagerCompat.isLocationEnabled((context.getSystemService(Context.LOCATION_SERVICE) as LocationManager))) {
            return
        }
        // Marks the start time that the watcher measures TIMEOUT_MS from.
        lastScanTime = SystemClock.elapsedRealtime()
        scanResults.clear()
        val builder = ScanSettings.Builder().apply {
            setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
                setLegacy(true)
            }
        }

        val settings = builder.build()
        SystemApiProxy.startBluetoothScanWithFilters(scanner, null, settings, scanCallback)
        // The watcher runs on the executor; if init was never called, executor is null and no
        // timed stop is scheduled.
        scanTask = executor?.submit(Callable { stopScanAfterTimeout(this@BleScanner) })
    }

    /**
     * 停止蓝牙扫描
     */
    @SuppressLint("MissingPermission")
    fun stopScan() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        bluetoothAdapter.bluetoothLeScanner?.stopScan(scanCallback)
        // cancel(true) interrupts the watcher's sleep, so it breaks out of its loop and calls
        // stopScan once more before returning.
        scanTask?.cancel(true)
    }

    companion object {
        const val TAG = "BluScanHelper"
        const val TIMEOUT_MS = 4000L

        /**
         * 判断距离上次扫描时间是否超过了阈值, 超过就停止扫描
         */
        @SuppressLint("MissingPermission")
        private fun stopScanAfterTimeout(helper: BleScanner): Boolean {
            while (!Thread.currentThread().isInterrupted) {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    break
                }
                // The check runs once per second after each sleep. For example, if the scan starts
                // at 10000, the checks at 11000 to 14000 fail because 4000 is not greater than
                // 4000, and the scan stops at about 15000.
                if (SystemClock.elapsedRealtime() - helper.lastScanTime > TIMEOUT_MS) {
                    break
                }
            }
            val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
            val callback = helper.scanCallback
            scanner?.stopScan(callback)
            return true
        }
    }

    @Suppress("DEPRECATION")
    inner class ScanListener : ScanCallback() {


        fun processResult(scanResult: ScanResult) {
            var name = scanResult.device.name
            if (name.isNullOrEmpty()) {
                // Falls back to the name advertised in the scan record when the device has no
                // cached name.
                name = scanResult.scanRecord?.deviceName
            }

            if (name.isNullOrEmpty()) {
                // Results with no name from either source are neither reported nor stored, so
                // findDevice cannot return them.
                return
            }

            val scanItem = ScanDevice(name, scanResult.device.address)
            onDeviceFound(scanItem)
            scanResults.add(scanResult)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            for (r in results) {
                processResult(r)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {

            processResult(result)
        }
    }

}
