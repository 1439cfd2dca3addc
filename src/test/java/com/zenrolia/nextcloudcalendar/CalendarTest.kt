/*
 * Tests the item rules without a server: which days an item covers, how items sort, how one item's
 * text line is built, and that saving and loading the cache keeps both all-day and timed items.
 * The expected text uses the locale's SHORT formatters, so it matches whatever locale Robolectric
 * runs under.
 */
package com.zenrolia.nextcloudcalendar

import com.zenrolia.nextcloudcalendar.TestServer.Companion.date
import com.zenrolia.nextcloudcalendar.data.Calendar
import com.zenrolia.nextcloudcalendar.data.CalendarItem
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private val day = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
    private val time = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
    private val dateTime = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
    /**
     * All-day items are built from LocalDates and timed ones from LocalDateTimes. night crosses
     * midnight into tomorrow.
     */
    private val trip = CalendarItem(startDate = date(0), endDate = date(2), subject = "Trip")
    private val holiday = CalendarItem(startDate = date(1), endDate = date(1), subject = "Holiday")
    private val meeting = CalendarItem(date(0).atTime(9, 0), date(0).atTime(10, 0), subject = "Meeting", location = "Room 1")
    private val night = CalendarItem(date(0).atTime(22, 0), date(1).atTime(2, 0), subject = "Night")

    @Before
    fun reset() = Host.reset()

    @Test
    fun itemsSpanEveryDayFromStartToEnd() {
        // The range -1..3 also checks the days just outside. trip covers days 0 to 2 inclusive, so
        // only the inner three are true, and night covers days 0 and 1.
        assertEquals(listOf(false, true, true, true, false), (-1L..3L).map { trip.isOnDate(date(it)) })
        assertEquals(listOf(false, true, true, false), (-1L..2L).map { night.isOnDate(date(it)) })
    }

    @Test
    fun allDayItemsComeFirstThenByStart() {
        // The all-day trip and holiday come ahead of the timed items, and each group is then
        // ordered by start, so meeting at 9 precedes night at 22.
        assertEquals(listOf(trip, holiday, meeting, night), listOf(night, holiday, meeting, trip).sorted())
    }

    @Test
    fun formattedStringShowsDatesOnlyWhereTheItemSpansDays() {
        assertEquals("Holiday", holiday.formattedString())
        assertEquals("${date(0).format(day)} - ${date(2).format(day)}: Trip", trip.formattedString())
        assertEquals("${time.format(meeting.startDateTime)} - ${time.format(meeting.endDateTime)}: Meeting (Room 1)", meeting.formattedString())
        assertEquals("${dateTime.format(night.startDateTime)} - ${dateTime.format(night.endDateTime)}: Night", night.formattedString())
    }

    @Test
    fun saveAndLoadKeepBothKindsOfDates() {
        Calendar.calendars = listOf(Calendar("/c/", "C").apply { isActive = false; calendarItems = listOf(trip, meeting) })
        Calendar.save()
        Calendar.calendars = listOf()
        Calendar.load()
        val loaded = Calendar.calendars.single()
        assertEquals(false, loaded.isActive)
        // Items are compared through toString and location, so the test does not depend on
        // CalendarItem equality.
        assertEquals(listOf(trip, meeting).map { it.toString() + it.location }, loaded.calendarItems.map { it.toString() + it.location })
    }
}
