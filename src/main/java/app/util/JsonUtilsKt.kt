/*
 * Centralises Gson reading and writing. gson, with HTML escaping off and a custom adapter
 * registered for Map<String, Any?>, serves fromJson, toMap, fromJsonResponse and toJsonOrNull,
 * while nullGson writes nulls for toJson. The parsing helpers catch failures and return null
 * rather than throwing. fromJsonResponse tries the caller's type first and falls back to the
 * wrapper with its data cleared.
 */
package app.util

import cn.seltenix.baselibrary.model.RespDataBase
import com.google.gson.Gson as f_2
import com.google.gson.GsonBuilder as g_2
import com.google.gson.JsonObject as o_2
import com.google.gson.JsonParser as q_2
import java.lang.reflect.Type
import com.google.gson.reflect.TypeToken as a_2

object JsonUtilsKt {

    val gson: f_2 = run {
        val builder = g_2()
        // With HTML escaping off, characters such as < and = are written as-is instead of as
        // unicode escapes.
        builder.disableHtmlEscaping()
        // create() is the last expression in run, so that Gson becomes the field value.
        builder.registerTypeAdapter(object : a_2<Map<String, Any?>>() {}.type, ObjectTypeAdapter()).create()
    }

    val nullGson: f_2 = run {
        val builder = g_2()
        // Unlike gson, this writes null fields out instead of omitting them, and it registers no
        // custom adapter.
        builder.serializeNulls()
        builder.create()
    }

    //new gson 泛型解析result：
    inline fun <reified T> parseJson(json: String): T? {
        try {
            // The reified T with an anonymous TypeToken subclass keeps generic arguments such as
            // List<Item> at runtime. A fresh default Gson is used here, not the configured one.
            val type = object : a_2<T>() {}.type
            return f_2().fromJson<T>(json, type)
        } catch (e: Exception) {
            println("error json:$json")
            e.printStackTrace()
        }
        return null
    }

    //new gson 泛型解析result：
    fun <T> fromJson(json: String?, type: Type?): T? {
        try {
            // A null type yields null without parsing.
            return if (type != null) gson.fromJson<T>(json, type) else null
        } catch (e: Exception) {
            println("error json:$json")
            e.printStackTrace()
        }
        return null
    }

    fun toMap(json: String?): Map<String, Any>? {
        val type = object : a_2<HashMap<String, Any>>() {}.type
        var result: Map<String, Any>? = null
        try {
            result = gson.fromJson(json, type)
        } catch (e: Exception) {
            println("error json:$json")
            e.printStackTrace()
        }
        return result
    }

    //new gson 泛型解析result：
    fun <T> fromJsonResponse(json: String?, type: Type?): RespDataBase<T>? {
        if (type == null) {
            try {
                // Without a type, the payload is read as RespDataBase<String> and returned under
                // the caller's T.
                val result: RespDataBase<T>? = gson.fromJson(json, object : a_2<RespDataBase<String>>() {}.type)
                return result
            } catch (e: Exception) { }
            return null
        }

        try {
            val result: RespDataBase<T>? = gson.fromJson<RespDataBase<T>>(json, type)
            return result
        } catch (e: Exception) {
        }

        // Fall back to the response wrapper alone, dropping its data
        var result: RespDataBase<T>? = null
        try {
            // T is erased inside this non-inline function, so data is parsed loosely and then
            // discarded, keeping only the wrapper's other fields.
            val mType = object : a_2<RespDataBase<T>>() {}.type
            val parsed: RespDataBase<T> = gson.fromJson(json, mType)
            parsed.data = null
            result = parsed
        } catch (e: Exception) {
            println("error json2:$json")
            e.printStackTrace()
        }
        return result
    }

    fun parseJsonElement(json: String?): o_2? {
        json ?: return null
        // Whitespace-only input returns null before any parsing.
        val value = json.trim { it <= ' ' }
        if (value.isEmpty()) return null
        return try {
            // Non-object JSON such as an array throws on asJsonObject and also yields null.
            q_2.parseString(json).asJsonObject
        } catch (e: Exception) {
            null
        }
    }

    fun toJsonOrNull(`object`: Any?): String? {
        if (`object` == null) return null
        return try {
            gson.toJson(`object`)
        } catch (e: Exception) {
            null
        }
    }

    fun toJson(obj: Any?): String {
        // Null input serialises to the text null rather than returning null.
        return nullGson.toJson(obj)
    }
}
