/*
 * Each call joins the posts_server_url string with the path. With a body it sends JSON by POST,
 * otherwise a GET, and it returns the response body as text. A status outside 200..299 becomes an
 * IOException, and the connection is released on every path.
 */
package app.api

import android.content.Context
import com.callavex.man.suit.photo.editor.R
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Blocking calls to the posts server; run them off the main thread. */
object PostsApi {
    @JvmStatic
    fun get(context: Context, path: String): String = request(context, path, null)

    @JvmStatic
    fun post(context: Context, path: String, body: JSONObject): String = request(context, path, body)

    private fun request(context: Context, path: String, body: JSONObject?): String {
        val connection = URL(context.getString(R.string.posts_server_url) + path).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 5000
            connection.readTimeout = 15000
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            // For example, a 404 throws "HTTP 404 for <path>" without reading the error body.
            if (code !in 200..299) throw IOException("HTTP $code for $path")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
