/*
 * Unescapes a few HTML entities in rich text and wraps the result in a UTF-8 page with a
 * device-width viewport, unless it already holds an html tag. It also writes such pages as files
 * under an html subfolder.
 */
package com.valteren.whpe.qrcode.utils

import java.io.File

object RichText2Html {

    /** Turns rich text (html, possibly entity-escaped) into a whole html page. */
    fun transContent(content: String?): String {
        // &amp; is replaced last, so only one level of escaping is undone: "&amp;lt;" ends as
        // "&lt;", not "<". Null content gives an empty body inside the wrapper.
        val body = (content ?: "").replace("&lt;", "<").replace("&gt;", ">")
            .replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&")
        if (body.contains("<html", true)) {
            return body
        }
        return "<html><head><meta charset=\"utf-8\"/>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head>" +
                "<body>$body</body></html>"
    }

    /** Writes html to dir/html/name.html and returns that path. */
    fun creatHtml(dir: String?, name: String?, html: String): String {
        // A null dir gives a relative html folder, and a null name gives "null.html". An existing
        // file is overwritten.
        val file = File(File(dir, "html"), "$name.html")
        file.parentFile.mkdirs()
        file.writeText(html, Charsets.UTF_8)
        return file.absolutePath
    }
}
