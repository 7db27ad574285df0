package identity

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * The app's one JSON helper. A null text, or one that does not parse into the type, gives null.
 */
object GsonHelper {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String?, type: Class<T>): T? = type.cast(fromJson(json, type as Type))

    fun fromJson(json: String?, type: Type): Any? {
        if (json == null) return null
        return try {
            gson.fromJson<Any?>(json, type)
        } catch (e: JsonParseException) {
            null
        }
    }
}
