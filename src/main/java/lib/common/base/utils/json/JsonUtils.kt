/*
 * One Gson instance serves all calls. Gson already returns null for null or empty input, and a
 * syntax error is turned into null; the unchecked cast lets that null through a non-null T.
 */
package lib.common.base.utils.json

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/** JSON to and from objects, with Gson. */
object JsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    /**
     * The object that [json] describes. It is null when [json] is empty or not valid JSON for [type],
     * so callers that may get such input declare the result nullable.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> fromJson(json: String?, type: Class<T>): T =
        try {
            gson.fromJson(json, type)
        } catch (e: JsonSyntaxException) {
            null as T
        }
}
