package identity

import android.app.Activity
import android.view.WindowManager

/** Window settings of the app's activity. */
object ActivityRegistrar {
    /** Screenshots and screen recordings of the window are refused. */
    fun disableScreenshot(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun enableScreenshot(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
