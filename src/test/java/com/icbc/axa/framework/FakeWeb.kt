/*
 * Replaces the JVM's http and https handling with an in-memory one, installed the first time the
 * object is touched. URL.setURLStreamHandlerFactory may be set only once per JVM. Each connection
 * looks up its URL string in pages at every read, so pages served after it opened are still seen.
 * Bodies written to its output stream are stored in posted when the stream is closed.
 */
package com.icbc.axa.framework

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

/**
 * A local HTTP stack for the tests: every http(s) URL the app opens is answered here from [pages]
 * (404 when absent), and each request body is kept in [posted]: no test reaches the network.
 */
object FakeWeb {
    val pages = HashMap<String, ByteArray>()
    val posted = HashMap<String, String>()

    init {
        // Returning null for any other protocol leaves it to the default handlers.
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol == "http" || protocol == "https") Handler else null
        }
    }

    fun serve(url: String, body: String) = serve(url, body.toByteArray())

    fun serve(url: String, body: ByteArray) {
        pages[url] = body
    }

    private object Handler : URLStreamHandler() {
        override fun openConnection(u: URL): URLConnection = Connection(u)
    }

    private class Connection(url: URL) : HttpURLConnection(url) {
        private val body = ByteArrayOutputStream()
        /**
         * A getter, read at each call rather than captured when the connection is made.
         */
        private val page get() = pages[url.toString()]

        override fun connect() {
            connected = true
        }

        override fun disconnect() {}

        override fun usingProxy() = false

        override fun getOutputStream(): OutputStream = object : OutputStream() {
            override fun write(b: Int) = body.write(b)
            override fun close() {
                // Stored only on close. A later request to the same URL replaces the earlier body.
                posted[url.toString()] = body.toString("UTF-8")
            }
        }

        override fun getResponseCode() = if (page == null) HTTP_NOT_FOUND else HTTP_OK

        override fun getContentLengthLong() = (page?.size ?: 0).toLong()

        /**
         * Content-Length is the only header, and it is 0 for a missing page.
         */
        override fun getHeaderFields(): Map<String?, List<String>> = mapOf("Content-Length" to listOf("$contentLengthLong"))

        /**
         * Case-insensitive lookup of the name. Absent names give null.
         */
        override fun getHeaderField(name: String?) = headerFields.entries.firstOrNull { it.key.equals(name, true) }?.value?.first()

        /**
         * A missing page throws FileNotFoundException, as HttpURLConnection does on a 404.
         * getErrorStream then gives an empty stream.
         */
        override fun getInputStream(): InputStream = ByteArrayInputStream(page ?: throw java.io.FileNotFoundException(url.toString()))

        override fun getErrorStream(): InputStream? = if (page == null) ByteArrayInputStream(ByteArray(0)) else null
    }
}
