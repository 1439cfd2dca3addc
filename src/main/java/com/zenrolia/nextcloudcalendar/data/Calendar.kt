/*
 * Fetches a user's calendar list from the server with a WebDAV PROPFIND, then fetches each active
 * calendar's events as jCal JSON for a short window around today and turns them into CalendarItem
 * values. The companion keeps one shared calendar list, which refresh rebuilds from the server and
 * then saves as JSON in the cache directory; load reads that file back. textFor merges the items
 * of every calendar for one date into sorted text, one item per line.
 */
package com.zenrolia.nextcloudcalendar.data

import android.util.Log
import com.zenrolia.nextcloudcalendar.App
import com.zenrolia.nextcloudcalendar.TAG
import java.io.File
import java.io.StringReader
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONTokener
import org.xml.sax.InputSource

@Serializable
class Calendar(val href: String, val displayName: String) : Comparable<Calendar> {

    /**
     * Only active calendars get their entries fetched, and refresh carries a false value over to
     * the newly fetched calendar with the same href.
     */
    var isActive: Boolean = true
    var calendarItems: List<CalendarItem> = emptyList()

    /**
     * In jCal each property is an array of name, parameters, type and then values, so index 3 is
     * the first value. Arrays shorter than four are skipped, and a repeated name keeps the last
     * value.
     */
    private fun map(vevent: JSONArray): Map<String, Any> {
        val result: MutableMap<String, Any> = HashMap()
        for (p in 0..<vevent.length()) {
            val value = vevent.get(p) as JSONArray
            if (value.length() > 3) {
                result[value.get(0) as String] = value.get(3)
            }
        }
        return result
    }

    fun loadCalendarEntries(): List<CalendarItem> {
        val user = Prefs.user ?: return emptyList()
        val password = Prefs.password ?: return emptyList()
        val url = Prefs.url ?: return emptyList()

        // The window runs from the start of yesterday to the start of the day after tomorrow, so
        // on 10 May it is 9 May 00:00 to 12 May 00:00. Both bounds use the offset in force now.
        val fromTs = LocalDate.now().minusDays(1).atStartOfDay().toEpochSecond(OffsetDateTime.now().offset)
        val toTs = LocalDate.now().plusDays(2).atStartOfDay().toEpochSecond(OffsetDateTime.now().offset)
        // The query asks for recurrences expanded into single events, returned as jCal and limited
        // to the two epoch-second bounds.
        val address = "$url$href?export&expand=1&accept=jcal&start=$fromTs&end=$toTs"
        Log.v(TAG, "Calling $address")
        val client = OkHttpClient.Builder().build()

        val request = Request.Builder().url(address)
            .addHeader("Authorization", Credentials.basic(user, password))
            .build()

        val call = client.newCall(request)
        // execute blocks the calling thread, and refresh runs this inside Dispatchers.IO.
        val response = call.execute()


        val data = response.body?.string() ?: return emptyList()
        response.close()
        Log.v(TAG, "Result " + data)
        // A jCal calendar is an array of name, properties and components, so index 2 holds the
        // components. Each component keeps its own properties at index 1.
        val json = JSONTokener(data).nextValue() as? JSONArray ?: return emptyList()
        val vevents = json.get(2) as JSONArray
        val result = mutableListOf<CalendarItem>()
        for (i in 0..<vevents.length()) {
            val vevent = vevents.get(i) as JSONArray
            val eventProperties = map(vevent.get(1) as JSONArray)
            Log.v(TAG, "Props: $eventProperties")
            // Any component without a start, an end or a summary is skipped, so it never becomes
            // an item.
            val start = eventProperties["dtstart"] as? String ?: continue
            val end = eventProperties["dtend"] as? String ?: continue
            val event = eventProperties["summary"] as? String ?: continue
            val location = eventProperties["location"] as? String
            var calendarItem : CalendarItem? = null
            // A date-time such as 2024-05-10T09:00:00Z is longer than ten characters, while a
            // plain date such as 2024-05-10 is exactly ten.
            if (start.length > 10) {
                // Date and time, convert to local time
                val startTime = ZonedDateTime.parse(start, DateTimeFormatter.ISO_DATE_TIME).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
                val endTime = ZonedDateTime.parse(end, DateTimeFormatter.ISO_DATE_TIME).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
                calendarItem = CalendarItem(startTime, endTime, null, null, event, location = location)
            }
            else {
                // Just date
                val startDate = LocalDate.parse(start)
                // End date is exclusive, let's make it inclusive
                val endDate = LocalDate.parse(end).minusDays(1)
                // An all-day event from 2024-05-10 to 2024-05-11 becomes a single day, from 10 May
                // to 10 May.
                calendarItem = CalendarItem(null, null, startDate, endDate, event, location = location)
            }
            Log.v(TAG, "CalendarItem: $calendarItem")
            result += calendarItem
        }
        return result
    }

    /**
     * Orders calendars by display name using case-sensitive String comparison; refresh sorts with
     * this.
     */
    override operator fun compareTo(other: Calendar): Int = displayName.compareTo(other.displayName)

    companion object {

        // The list is replaced as a whole by load and refresh and is read by textFor.
        var calendars: List<Calendar> = emptyList()

        // The file lives in the cache directory, which Android may clear; load then yields an
        // empty list.
        private val persistenceFile = File(App.appContext.cacheDir, "calendars.json")

        fun save() {
            // parentFile cannot be null here, because the file was built with a parent directory.
            persistenceFile.parentFile!!.mkdirs()
            Log.v(TAG, "Saving to $persistenceFile")
            persistenceFile.writeText(Json.encodeToString(calendars))
        }

        fun load() {
            Log.v(TAG, "Loading from $persistenceFile")
            calendars =
                if (persistenceFile.exists()) {
                    Json.decodeFromString<List<Calendar>>(persistenceFile.readText())
                } else
                    emptyList()
        }

        // If the file does not exist, lastModified is 0, so this gives the 1970 epoch in the local
        // zone.
        fun getLastUpdate(): LocalDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(persistenceFile.lastModified()), ZoneId.systemDefault())

        fun loadCalendars(): List<Calendar> {
            val user = Prefs.user ?: return emptyList()
            val password = Prefs.password ?: return emptyList()
            val url = Prefs.url ?: return emptyList()
            val address = "${url}remote.php/dav/calendars/${Prefs.user}"
            Log.v(TAG, "Calling $address")
            val client = OkHttpClient.Builder().build()

            val request = Request.Builder().url(address)
                .addHeader("Authorization", Credentials.basic(user, password))
                .method("PROPFIND", "<d:propfind xmlns:d=\"DAV:\"><d:prop><d:displayname/></d:prop></d:propfind>".toRequestBody())
                .build()

            val call = client.newCall(request)
            val response = call.execute()


            val data = response.body?.string() ?: return emptyList()
            response.close()
            Log.v(TAG, "Result " + data)
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(data)))

            // href and display name are paired by index, so each response must contain both in
            // order. Matching is by the literal d: prefix.
            val calendarUrls = document.getElementsByTagName("d:href")
            val calendarNames = document.getElementsByTagName("d:displayname")

            val calList = mutableListOf<Calendar>()
            for (i in 0 .. calendarUrls.length-1) {
                val href = calendarUrls.item(i).firstChild?.nodeValue
                val name = calendarNames.item(i).firstChild?.nodeValue
                // Entries whose href or name text is missing or empty are dropped.
                if (!href.isNullOrEmpty() && !name.isNullOrEmpty())
                    calList.add(Calendar(href, name))
            }

            return calList
        }

        // In a US English locale, labelFor("Today", 10 May 2024) gives "Today: Fri, 5/10/24".
        fun labelFor(text: String, date: LocalDate) =
            "$text: ${date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())}, ${date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT))}"

        fun textFor(date: LocalDate): String {
            val strings = StringBuilder()
            val items = mutableListOf<CalendarItem>()

            // Inactive calendars never get entries loaded in refresh, so their lists are empty and
            // add nothing.
            for (c in calendars) {
                items.addAll(c.calendarItems.filter { it.isOnDate(date) })
            }

            // Items are sorted by CalendarItem's own ordering, and every line ends with a newline.
            // If there are no items, the result is an empty string.
            for (e in items.sorted())
                strings.append(e.formattedString()).append('\n')
            return strings.toString()
        }

        // Any exception is logged and leaves both the calendars list and the file unchanged.
        suspend fun refresh() {
            try {
                calendars = withContext(Dispatchers.IO) {
                    // refresh calendars from server, but keep active status
                    val result = Calendar.loadCalendars()
                        .sorted()

                    // Merge active status
                    for (c in calendars.filter { !it.isActive })
                        result.firstOrNull { it.href == c.href }?.isActive = false
                    // Load events for active calendars
                    for (c in result.filter { it.isActive })
                        c.calendarItems = c.loadCalendarEntries()

                    result
                }
                // save runs only after the new list has been assigned, so the file matches memory.
                save()
            } catch (e: Exception) { Log.e(TAG, "Could not get calendar data for ${Prefs.url}: ${e.localizedMessage}", e) }
        }
    }
}
