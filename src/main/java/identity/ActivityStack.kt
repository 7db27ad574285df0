package identity

import android.app.Activity

/** The activities of this process, as the system's ActivityThread keeps them from creation to destruction. */
object ActivityStack {
    /** Whether an activity of this class is alive now. */
    fun hasActivity(cls: Class<out Activity>): Boolean {
        val threadClass = Class.forName("android.app.ActivityThread")
        val thread = threadClass.getMethod("currentActivityThread").invoke(null)
        val records = threadClass.getDeclaredField("mActivities").apply { isAccessible = true }.get(thread) as Map<*, *>
        return records.values.any { record ->
            val activity = record!!.javaClass.getDeclaredField("activity").apply { isAccessible = true }.get(record)
            activity?.javaClass == cls
        }
    }
}
