/*
 * Models one calendar entry, either all-day (a non-null startDate, with endDate) or timed
 * (startDateTime and endDateTime), and renders it as text. The all-day check picks which pair of
 * fields every other member reads, and those members assert that pair is non-null. Items sort
 * all-day first, then by start.
 */
package com.zenrolia.nextcloudcalendar.data

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.serialization.Serializable

@Serializable
class CalendarItem(
    @Serializable(with = LocalDateTimeSerializer::class)
    val startDateTime: LocalDateTime? = null,
    @Serializable(with = LocalDateTimeSerializer::class)
    val endDateTime: LocalDateTime? = null,
    @Serializable(with = LocalDateSerializer::class)
    val startDate: LocalDate? = null,
    @Serializable(with = LocalDateSerializer::class)
    val endDate: LocalDate? = null,
    val subject: String,
    val location: String? = null
):Comparable<CalendarItem> {

   /**
    * Only startDate decides this; once it is set, the time fields are ignored.
    */
   private val isAllDay: Boolean
        get() = startDate != null

    /**
     * A timed item from 23:00 to 01:00 the next day does not count as one day.
     */
    private val isOneDay : Boolean
        get() {
            val startDate = if (isAllDay)
                startDate
            else
                startDateTime!!.toLocalDate()
            val endDate = if (isAllDay)
                endDate
            else
                endDateTime!!.toLocalDate()
            return startDate == endDate
        }

    /**
     * Inclusive on both ends: an all-day item from the 3rd to the 5th matches all three days.
     */
    fun isOnDate(date: LocalDate) : Boolean {
        if (isAllDay) {
            return startDate!! <= date  && date <= endDate!!
        } else {
            return startDateTime!!.toLocalDate() <= date && date <= endDateTime!!.toLocalDate()
        }
    }
    /**
     * For this item all-day and the other timed, false.compareTo(true) gives -1, so all-day items
     * come first.
     */
    override operator fun compareTo(other: CalendarItem) : Int =
        if (isAllDay!= other.isAllDay) {
            other.isAllDay.compareTo(isAllDay)
        } else if (isAllDay) {
            startDate!!.compareTo(other.startDate!!)
        } else {
            startDateTime!!.compareTo(other.startDateTime!!)
        }

    override fun toString(): String =
        if (isAllDay && isOneDay) {
            "$startDate: $subject"
        } else if (isAllDay) {
            "$startDate - $endDate: $subject"
        } else
            "$startDateTime - $endDateTime: $subject"

    /**
     * Drops as much date text as the span allows: a one-day all-day item shows only the subject,
     * and a same-day timed item shows only its times; any location is appended in parentheses.
     */
    fun formattedString(): String {
        var s = if (isAllDay && isOneDay) {
            ""
        } else if (isAllDay) {
            startDate!!.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)) + " - " + endDate!!.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)) + ": "
        } else if (!isOneDay) {
            startDateTime!!.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)) + " - " + endDateTime!!.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)) + ": "
        } else {
            startDateTime!!.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)) + " - " + endDateTime!!.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)) + ": "
        }
        s += subject
        if (location != null) {
           s += " ($location)"
        }
        return s
    }
}
