/*
 * Subclasses the push SDK's service, keeping its behavior but changing how Android restarts it.
 */
package cn.albevex.aistory.push

import android.content.Intent

import com.igexin.sdk.PushService

class GTPushService: PushService() {

    companion object {
        const val TAG = "GTPushService"
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // The SDK's return value is discarded, so a killed service is not recreated.
        return START_NOT_STICKY
    }
}
