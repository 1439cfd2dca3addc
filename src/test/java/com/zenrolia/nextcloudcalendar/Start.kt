/*
 * Runs as a JUnit test so that Robolectric supplies the Android runtime. Each action goes through
 * Host. The dump after each action shows both day labels, their item lines, and the menu with each
 * submenu's check marks.
 */
package com.zenrolia.nextcloudcalendar

import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: opens the app as Android does, plays the user's actions given in -Dactions (separated by ";"),
 * and prints the screen after each. Run alone: mvn -q test -Dtest=Start -Dactions="menu Login;url http://127.0.0.1:8080"
 * Actions: "menu <title>" (a menu item, or a calendar in the Calendars submenu), "url <address>" (typed into the
 * open dialog, then OK), "fab" (the round button) and "widget" (placed the first time, then updated).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    /**
     * Widget id kept across actions. It stays null until the first widget action places the
     * widget.
     */
    private var widget: Int? = null

    @Test
    fun start() {
        Host.reset()
        val main = Host.open()
        show(main)
        // A missing or empty -Dactions runs no action and leaves only the first dump. Blank
        // entries between semicolons are skipped.
        for (action in System.getProperty("actions", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $action")
            // Splits at the first space only, so the argument, such as a menu title, may contain
            // spaces. A bare verb gets an empty argument.
            val (verb, arg) = action.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "menu" -> Host.tapMenu(main, arg)
                "url" -> Host.enterUrl(main, arg)
                "fab" -> {
                    main.findViewById<View>(R.id.fab)!!.performClick()
                    Host.settle()
                    val opened = shadowOf(main).nextStartedActivity
                    // When no activity was started, the button showed a dialog instead, and the
                    // dialog's title is printed.
                    println(if (opened != null) "Opened ${opened.action} ${opened.data}" else "Opened dialog: ${Host.dialog()?.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)?.text}")
                }
                "widget" -> {
                    val id = Host.widget(widget).also { widget = it }
                    val view = Host.widgetView(id)
                    println("Widget:")
                    listOf(R.id.lastUpdate, R.id.todayLabel, R.id.todayCalendar, R.id.tomorrowLabel, R.id.tomorrowCalendar).forEach { printLines(view, it) }
                    // The widget prints its own dump, so the main screen dump below is skipped.
                    continue
                }
                else -> error("unknown action $action")
            }
            show(main)
        }
    }

    private fun show(main: MainActivity) {
        println(Host.text(main.window.decorView, R.id.todayLabel))
        printLines(main.window.decorView, R.id.todayCalendar)
        println(Host.text(main.window.decorView, R.id.tomorrowLabel))
        printLines(main.window.decorView, R.id.tomorrowCalendar)
        val menu = Host.menu(main)
        println("Menu: " + menu.visibleItems.joinToString(" | ") { item ->
            val sub = item.subMenu ?: return@joinToString item.title.toString()
            // Each submenu item shows as [x] or [ ] by its checked state, for example Calendars
            // [[x] Home, [ ] Work].
            item.title.toString() + (0 until sub.size()).joinToString(", ", " [", "]") { sub.getItem(it).let { c -> (if (c.isChecked) "[x] " else "[ ] ") + c.title } }
        })
    }

    /**
     * Empty lines are dropped, including the one left after the trailing newline.
     */
    private fun printLines(root: View, id: Int) = Host.text(root, id).lines().filter { it.isNotEmpty() }.forEach { println("  $it") }
}
