/*
 * Fills the home-screen widget with today's and tomorrow's calendar text and a last-update time,
 * and opens MainActivity when tapped. onUpdate keeps the broadcast alive, draws every widget from
 * stored data after Calendar.load, and then, only when logged in, refreshes the calendar and draws
 * every widget again before finishing the broadcast.
 */
package com.zenrolia.nextcloudcalendar

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import com.zenrolia.nextcloudcalendar.data.Calendar
import com.zenrolia.nextcloudcalendar.data.Prefs
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implementation of App Widget functionality.
 */
class AppWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.v(TAG,"onUpdate called")
        // goAsync lets the coroutine outlive the return of onUpdate, and finish is called at the
        // end of the coroutine once both drawing passes are done.
        val result=goAsync()
        CoroutineScope(Dispatchers.Main).launch {
            Calendar.load()
            for (appWidgetId in appWidgetIds) {
                updateAppWidget(context, appWidgetManager, appWidgetId)
            }

            // The first pass shows stored data at once, and this second pass repeats the drawing
            // with the refreshed data.
            if (Prefs.isLoggedIn) {
                Calendar.refresh()
                for (appWidgetId in appWidgetIds) {
                   updateAppWidget(context, appWidgetManager, appWidgetId)
                }
            }
            result?.finish()
        }
    }

    fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // Construct the RemoteViews object
        val views = RemoteViews(context.packageName, R.layout.app_widget)
        // Dates are taken at draw time, so tomorrow is always the day after the device's current
        // date.
        val today=LocalDate.now()
        val tomorrow=today.plusDays(1)
        views.setTextViewText(R.id.todayLabel,Calendar.labelFor(context.getString(R.string.today), today))
        views.setTextViewText(R.id.tomorrowLabel,Calendar.labelFor(context.getString(R.string.tomorrow), tomorrow))
        views.setTextViewText(R.id.todayCalendar,Calendar.textFor(today))
        views.setTextViewText(R.id.tomorrowCalendar,Calendar.textFor(tomorrow))
        views.setTextViewText(R.id.lastUpdate,context.getString(R.string.lastUpdate)+": "+Calendar.getLastUpdate().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)))

        val pendingIntent: PendingIntent =
            Intent(context, MainActivity::class.java).let { intent ->
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            }
        // Tapping the widget background launches MainActivity, and every widget instance uses the
        // same request code 0.
        views.setOnClickPendingIntent(android.R.id.background, pendingIntent)

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
