/*
 * Checks the home-screen widget under Robolectric. It first draws the calendars saved in the
 * cache. After a login it redraws with the items fetched from the mock server, and a tap on it
 * starts MainActivity. Host resets Prefs and the cache before each test, so no state from one test
 * reaches the next.
 */
package com.zenrolia.nextcloudcalendar

import com.zenrolia.nextcloudcalendar.TestServer.Companion.date
import com.zenrolia.nextcloudcalendar.TestServer.Companion.event
import com.zenrolia.nextcloudcalendar.data.Calendar
import com.zenrolia.nextcloudcalendar.data.CalendarItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppWidgetTest {
    @Before
    fun reset() = Host.reset()

    @Test
    fun drawsTheCacheThenTheServersItemsAndOpensTheApp() {
        Calendar.calendars = listOf(Calendar("/remote.php/dav/calendars/alice/home/", "Home").apply {
            calendarItems = listOf(CalendarItem(startDate = date(0), endDate = date(0), subject = "Cached"))
        })
        Calendar.save()
        // Passing null places a new widget. The id it returns is reused below to send an update to
        // that same widget.
        val id = Host.widget(null)
        var view = Host.widgetView(id)
        assertTrue(Host.text(view, R.id.todayLabel).startsWith("Today: "))
        assertTrue(Host.text(view, R.id.tomorrowLabel).startsWith("Tomorrow: "))
        assertTrue(Host.text(view, R.id.lastUpdate).startsWith("Last update: "))
        assertEquals("Cached\n", Host.text(view, R.id.todayCalendar))

        val server = TestServer(mapOf("Home" to listOf(event("Fetched", date(1), date(2)))))
        server.logIn()
        Host.widget(id)
        view = Host.widgetView(id)
        // The fetched event is all-day from tomorrow with an exclusive end, so it covers tomorrow
        // only. Today is empty because the sync replaced the cached item.
        assertEquals("" to "Fetched\n", Host.text(view, R.id.todayCalendar) to Host.text(view, R.id.tomorrowCalendar))

        view.performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
    }
}
