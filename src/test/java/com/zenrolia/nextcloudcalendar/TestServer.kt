package com.zenrolia.nextcloudcalendar

import com.zenrolia.nextcloudcalendar.data.Prefs
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray

/** A MockWebServer answering as the calendar server does: the login flow, the calendar list and each calendar's jCal. */
class TestServer(private val calendars: Map<String, List<List<Any>>>, private val flowEnd: String = "&user:alice&password:secret") : Dispatcher() {
    /**
     * Started at construction, so url is valid as soon as the object exists.
     */
    val server = MockWebServer().also { it.dispatcher = this; it.start() }
    val url = server.url("/").toString()
    val requests = mutableListOf<RecordedRequest>()
    var refuse = false

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests += request
        // Repeated slashes are collapsed and the query is dropped, so an address joined with an
        // extra slash still matches.
        val path = request.path!!.replace(Regex("/+"), "/").substringBefore('?')
        val home = "/remote.php/dav/calendars/alice/"
        return when {
            // Checked before refuse, so the login flow is answered even while refusing.
            path == "/index.php/login/flow" -> MockResponse().setResponseCode(302).setHeader("Location", "nc://login/server:$url$flowEnd")
            refuse -> MockResponse().setResponseCode(401)
            // The home href comes first with an empty display name. Calendar hrefs use the
            // lower-cased names, so Home is served at home/.
            request.method == "PROPFIND" && path == home.trimEnd('/') -> MockResponse().setResponseCode(207).setBody(
                "<d:multistatus xmlns:d=\"DAV:\"><d:response><d:href>$home</d:href><d:propstat><d:prop><d:displayname/></d:prop></d:propstat></d:response>" +
                    calendars.keys.joinToString("") { "<d:response><d:href>$home${it.lowercase()}/</d:href><d:propstat><d:prop><d:displayname>$it</d:displayname></d:prop></d:propstat></d:response>" } +
                    "</d:multistatus>")
            else -> calendars.entries.firstOrNull { path == "$home${it.key.lowercase()}/" }?.let { (_, events) ->
                MockResponse().setBody(JSONArray(listOf("vcalendar", listOf<Any>(), events.map { listOf("vevent", it, listOf<Any>()) })).toString())
            } ?: MockResponse().setResponseCode(404)
        }
    }

    /** Stores what a finished login leaves in Prefs: this server's address and its user and app password. */
    fun logIn() {
        Prefs.url = url
        Prefs.user = "alice"
        Prefs.password = "secret"
    }

    /**
     * True once the app asked for a calendar's jCal export, recognized by path and query whatever
     * the start value.
     */
    fun exported(name: String) = requests.any { it.path!!.contains("/${name.lowercase()}/?export&expand=1&accept=jcal&start=") }

    companion object {
        /**
         * Days from today in the JVM's default zone. A negative count gives past days.
         */
        fun date(days: Long) = LocalDate.now().plusDays(days)

        /** A jCal event: LocalDates make it all-day, LocalDateTimes (local time) timed. */
        fun event(summary: String, start: Any, end: Any, location: String? = null): List<Any> =
            listOfNotNull(listOf("summary", mapOf<String, Any>(), "text", summary), location?.let { listOf("location", mapOf<String, Any>(), "text", it) },
                jcal("dtstart", start), jcal("dtend", end))

        /**
         * Timed values become UTC instants ending in Z, so the app has to convert them back to
         * local time.
         */
        private fun jcal(name: String, value: Any) = when (value) {
            is LocalDateTime -> listOf(name, mapOf<String, Any>(), "date-time", value.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toInstant().toString())
            else -> listOf(name, mapOf<String, Any>(), "date", value.toString())
        }
    }
}
