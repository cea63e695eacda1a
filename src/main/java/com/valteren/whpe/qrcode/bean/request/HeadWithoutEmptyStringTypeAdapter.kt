/*
 * Serializes a Head by turning it into a plain Gson tree and copying only the non-empty string
 * entries. Reading hands the JSON unchanged to plain Gson.
 */
package com.valteren.whpe.qrcode.bean.request

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/** Writes a Head leaving out its null and empty strings. */
class HeadWithoutEmptyStringTypeAdapter : TypeAdapter<Head>() {
    /**
     * This Gson has no adapters registered, so toJsonTree here cannot call back into this adapter.
     */
    private val gson = Gson()

    override fun write(out: JsonWriter, value: Head?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginObject()
        for ((name, element) in gson.toJsonTree(value).asJsonObject.entrySet()) {
            // Gson leaves null fields out of the tree by default, so this check only has to remove
            // empty strings. For example, appId "a" with token "" writes {"appId":"a"}.
            if (element.isJsonPrimitive && element.asString.isNotEmpty()) {
                out.name(name).value(element.asString)
            }
        }
        out.endObject()
    }

    override fun read(reader: JsonReader): Head = gson.fromJson(reader, Head::class.java)
}
