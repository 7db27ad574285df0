/*
 * Holds a time range in milliseconds plus an ignore flag, exposed through plain getters.
 */
package app.query

data class DateCond(
    /**小于此时间*/
    private val minMs: Long,
    /**大于此时间*/
    private val maxMs: Long,
    /**忽略*/
    private val ignore: Boolean
) {
    fun getIgnoreFlag():Boolean{
        return ignore
    }

    fun getMaxMillis():Long{
        return maxMs
    }

    fun getMinMillis():Long{
        return minMs
    }
}
