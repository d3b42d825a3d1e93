/*
 * Converts RsError to and from a JSON object, storing its id and message under the keys "id" and
 * "message".
 */
package app.support

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonUtil

object ErrorJson {
    fun fromJson(json: JsonObject?): RsError {
        // The cast throws if getString yields null for "id"; message may stay null.
        val id = JsonUtil.getString(json, "id") as String
        val message = JsonUtil.getString(json, "message")
        return RsError(id, message)
    }

    fun toJson(error: RsError, map: MutableMap<String, JsonElement>) {
        JsonUtil.putString(map, "id", error.id)
        JsonUtil.putString(map, "message", error.message)
    }
}
