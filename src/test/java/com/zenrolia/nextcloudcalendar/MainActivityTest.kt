/*
 * Tests MainActivity end to end against TestServer. It covers the opening screen from the cache,
 * the web login flow through Host, syncing and ordering calendars and items, keeping the cache
 * when the server refuses, and logging out. Most tests log in by writing Prefs directly through
 * TestServer.logIn, so only one goes through the web flow. Expected text is built with the
 * locale's SHORT formatters, so it matches the app's output in any locale.
 */
package com.zenrolia.nextcloudcalendar

import android.content.Intent
import com.zenrolia.nextcloudcalendar.TestServer.Companion.date
import com.zenrolia.nextcloudcalendar.TestServer.Companion.event
import com.zenrolia.nextcloudcalendar.data.Calendar
import com.zenrolia.nextcloudcalendar.data.CalendarItem
import com.zenrolia.nextcloudcalendar.data.Prefs
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * DAV home of the test user. Each calendar lives at this path plus its lower-cased name, as
     * TestServer serves it.
     */
    private val home = "/remote.php/dav/calendars/alice/"

    @Before
    fun reset() = Host.reset()

    private fun today(main: MainActivity) = Host.text(main.window.decorView, R.id.todayCalendar)
    private fun tomorrow(main: MainActivity) = Host.text(main.window.decorView, R.id.tomorrowCalendar)
    private fun menu(main: MainActivity) = Host.menu(main).visibleItems.map { it.title.toString() }
    private val day = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
    private fun time(hour: Int) = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).format(LocalTime.of(hour, 0))

    /**
     * A server whose Home calendar has one timed event today, from 9 to 10.
     */
    private fun dentist() = TestServer(mapOf("Home" to listOf(event("Dentist", date(0).atTime(9, 0), date(0).atTime(10, 0)))))

    private fun openLoggedIn(server: TestServer): MainActivity {
        server.logIn()
        return Host.open()
    }

    @Test
    fun opensWithTheDaysAndTheCachedItems() {
        Calendar.calendars = listOf(Calendar("${home}home/", "Home").apply {
            calendarItems = listOf(CalendarItem(startDate = date(1), endDate = date(1), subject = "Trip"), CalendarItem(date(0).atTime(9, 0), date(0).atTime(10, 0), subject = "Dentist"))
        })
        Calendar.save()
        val main = Host.open()
        // The label must be a weekday word, a comma, and the short date.
        assertTrue(Host.text(main.window.decorView, R.id.todayLabel).matches(Regex("Today: \\w+, ${Regex.escape(date(0).format(day))}")))
        assertTrue(Host.text(main.window.decorView, R.id.tomorrowLabel).matches(Regex("Tomorrow: \\w+, ${Regex.escape(date(1).format(day))}")))
        assertEquals("${time(9)} - ${time(10)}: Dentist\n", today(main))
        assertEquals("Trip\n", tomorrow(main))
        assertEquals(listOf("Login"), menu(main))
    }

    @Test
    fun logsInThroughTheWebFlowAndSyncs() {
        val server = dentist()
        val main = Host.open()
        Host.tapMenu(main, "Login")
        // The address is typed without its trailing slash, and the Prefs.url assertion below shows
        // the app stores it with one.
        Host.enterUrl(main, server.url.trimEnd('/'))
        // The first request the server saw is the start of the login flow, replayed by Host from
        // the web view's load.
        val flow = server.requests.first()
        assertEquals("/index.php/login/flow", flow.path)
        assertEquals("true", flow.getHeader("OCS-APIREQUEST"))
        assertEquals(server.url, Prefs.url)
        assertEquals("alice" to "secret", Prefs.user to Prefs.password)
        assertEquals(listOf("Calendars", "Refresh", "Logout"), menu(main))
        assertEquals("${time(9)} - ${time(10)}: Dentist\n", today(main))
    }

    @Test
    fun aFlowWithoutPasswordLeavesTheUserLoggedOut() {
        // This flowEnd has no password part, so the redirect carries only the user and the login
        // must not complete.
        val server = TestServer(mapOf(), flowEnd = "&user:alice")
        val main = Host.open()
        Host.tapMenu(main, "Login")
        Host.enterUrl(main, server.url)
        assertFalse(Prefs.isLoggedIn)
        assertEquals(null, Prefs.password)
        assertEquals(listOf("Login"), menu(main))
    }

    @Test
    fun syncSortsCalendarsKeepsUncheckedOnesAndOrdersItems() {
        val calendars = mutableMapOf(
            "Work" to listOf(event("Review", date(0).atTime(14, 0), date(0).atTime(15, 0))),
            "Home" to listOf(event("Dinner", date(0).atTime(19, 0), date(0).atTime(20, 0), "Luigi's"), event("Holiday", date(0), date(2)),
                event("Breakfast", date(0).atTime(8, 0), date(0).atTime(9, 0))))
        val server = TestServer(calendars)
        // Work is cached as unchecked before the sync. The sync must keep that choice for a
        // calendar it finds again.
        Calendar.calendars = listOf(Calendar("${home}work/", "Work").apply { isActive = false })
        Calendar.save()
        val main = openLoggedIn(server)
        // Calendars come back sorted by display name, Home before Work, even though the server
        // lists Work first.
        assertEquals(listOf("Home" to true, "Work" to false), Calendar.calendars.map { it.displayName to it.isActive })
        // An inactive calendar is not fetched, so no export request names Work.
        assertFalse(server.exported("Work"))
        val holiday = "${date(0).format(day)} - ${date(1).format(day)}: Holiday\n"
        // Holiday is all-day from date(0) to date(2) with an exclusive end. It is therefore shown
        // as today to tomorrow on both days and leads the list, and the timed items follow by
        // start time.
        assertEquals("$holiday${time(8)} - ${time(9)}: Breakfast\n${time(19)} - ${time(20)}: Dinner (Luigi's)\n", today(main))
        assertEquals(holiday, tomorrow(main))

        // Tapping a calendar in the Calendars submenu toggles it and syncs, so Work is now fetched
        // and Review appears.
        Host.tapMenu(main, "Work")
        assertTrue(server.exported("Work"))
        assertTrue(today(main).contains("Review"))
        Host.tapMenu(main, "Home")
        // After Home is unchecked, Refresh keeps Home's flag false, and today shows only Work's
        // item.
        Host.tapMenu(main, "Refresh")
        assertEquals(listOf(false, true), Calendar.calendars.map { it.isActive })
        assertEquals("${time(14)} - ${time(15)}: Review\n", today(main))

        // With Home gone from the server, the next sync drops it from the list instead of keeping
        // it cached.
        calendars.remove("Home")
        Host.tapMenu(main, "Refresh")
        assertEquals(listOf("Work" to true), Calendar.calendars.map { it.displayName to it.isActive })
    }

    @Test
    fun aRefusingServerLeavesTheCachedItems() {
        val server = dentist()
        val main = openLoggedIn(server)
        // From here on, every request except the login flow gets a 401.
        server.refuse = true
        Host.tapMenu(main, "Refresh")
        assertEquals("${time(9)} - ${time(10)}: Dentist\n", today(main))
    }

    @Test
    fun logOutEmptiesTheDaysAndTheRoundButtonAsksForTheAddressAgain() {
        val server = dentist()
        val main = openLoggedIn(server)
        // While logged in, the round button views the server address plus apps/calendar.
        main.findViewById<android.view.View>(R.id.fab)!!.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("${server.url}apps/calendar", opened.dataString)

        Host.tapMenu(main, "Logout")
        assertEquals(listOf("Login"), menu(main))
        assertEquals("" to "", today(main) to tomorrow(main))
        assertEquals(listOf<Calendar>(), Calendar.calendars)
        // When logged out, it starts no activity and shows the address dialog instead.
        main.findViewById<android.view.View>(R.id.fab)!!.performClick()
        assertEquals(null, shadowOf(main).nextStartedActivity)
        assertTrue(Host.dialog()!!.isShowing)
    }
}
