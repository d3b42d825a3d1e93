/*
 * Null-tolerant helpers for reading and writing string fields of kotlinx JSON objects.
 */
package rs.lib.mp.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

object JsonUtil {
    /**
     * Null for a null object, a missing key or JSON null; a non-primitive value throws
     * IllegalArgumentException.
     */
    fun getString(json: JsonObject?, key: String): String? = json?.get(key)?.jsonPrimitive?.contentOrNull

    /**
     * A null value is written as JSON null.
     */
    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        map[key] = JsonPrimitive(value)
    }
}
