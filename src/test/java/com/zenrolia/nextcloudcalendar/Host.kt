/*
 * Drives the app under Robolectric as Android and a user would: it builds activities, taps menu
 * items, fills the address dialog, plays the login web view with a real HTTP call, and places or
 * updates the widget. Nearly every action ends with settle, which drains the main looper and waits
 * for coroutine workers, so assertions made right after see the finished state. reset must run
 * before each test because it clears what Prefs and the calendar cache hold.
 */
package com.zenrolia.nextcloudcalendar

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import com.zenrolia.nextcloudcalendar.data.Calendar
import com.zenrolia.nextcloudcalendar.data.Prefs
import devicekeystore.AndroidKeyStore
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf

/** The host's part, as Android and the user play it: shared by the start and the tests. */
object Host {
    /** Registers the device keystore and empties what the last run left in Prefs and the cache. */
    fun reset() {
        // Comes before the Prefs call below, since the keystore has to be registered before Prefs
        // is first used.
        AndroidKeyStore.register()
        Prefs.logOut()
        Calendar.calendars = emptyList()
        // The empty list is saved as well, so a later Calendar.load reads an empty cache rather
        // than the previous test's.
        Calendar.save()
    }

    /**
     * setup takes the activity through create, start and resume. settle then lets its launch work
     * finish.
     */
    fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }

    /** Runs the main thread's work until the app's coroutines are done, 10 s at most. */
    fun settle() {
        val deadline = System.currentTimeMillis() + 10_000
        // quiet counts consecutive rounds with no runnable worker. Three in a row, about 150 ms,
        // end the wait, and any busy round resets the count to zero.
        var quiet = 0
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Threads named DefaultDispatcher-worker belong to the kotlinx coroutines default
            // pool. Only the RUNNABLE ones count as busy.
            val busy = Thread.getAllStackTraces().keys.any { it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE }
            quiet = if (busy) 0 else quiet + 1
            Thread.sleep(50)
        }
    }

    /** The options menu as the action bar builds it. */
    fun menu(activity: Activity) = MenuBuilder(activity).also {
        activity.onCreateOptionsMenu(it)
        activity.onPrepareOptionsMenu(it)
    }

    /** Taps the visible menu item, or the Calendars submenu entry, of that title. */
    fun tapMenu(activity: Activity, title: String) {
        val menu = menu(activity)
        // Calendar entries live in the submenu, not among the top-level visible items, so they are
        // added here. The Calendars item must exist even when hidden, or the !! throws.
        val items = menu.visibleItems + menu.findItem(R.id.calendars).subMenu!!.let { sub -> (0 until sub.size()).map { sub.getItem(it) } }
        val item = items.firstOrNull { it.isVisible && it.title.toString() == title } ?: error("no menu item $title")
        menu.performItemAction(item, 0)
        settle()
    }

    /**
     * Null when no dialog was shown or the latest one is no longer showing. The cast expects the
     * app's dialogs to be AlertDialogs.
     */
    fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as AlertDialog?

    /** Types the address into the open dialog, taps OK, and plays the web view of the LoginActivity that opens. */
    fun enterUrl(main: MainActivity, url: String) {
        val dialog = dialog() ?: error("no dialog open")
        editText(dialog.window!!.decorView)!!.setText(url)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // If OK started no activity for a result, there is no login to play and the method stops
        // here.
        val started = shadowOf(main).nextStartedActivityForResult ?: return
        shadowOf(main).clearNextStartedActivities()
        val login = Robolectric.buildActivity(LoginActivity::class.java, started.intent).setup().get()
        val webView = login.findViewById<WebView>(R.id.webView)!!
        // Replays the web view's first request with its extra headers and reads the redirect
        // without following it. That replayed request is the one whose OCS-APIREQUEST header the
        // tests check.
        val request = Request.Builder().url(shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).lastAdditionalHttpHeaders.forEach { (k, v) -> request.header(k, v) }
        OkHttpClient.Builder().followRedirects(false).build().newCall(request.build()).execute().use { response ->
            val target = Uri.parse(response.header("Location") ?: error("no redirect from ${response.request.url}"))
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
                override fun getUrl() = target
                override fun isForMainFrame() = true
                override fun isRedirect() = true
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            })
        }
        // Delivers LoginActivity's result code and data back to MainActivity, as onActivityResult
        // would receive them.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        settle()
    }

    /** Places the widget the first time, later sends it the update; gives its id. */
    fun widget(id: Int?): Int {
        val app = RuntimeEnvironment.getApplication()
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val widget = id ?: manager.createWidget(AppWidget::class.java, R.layout.app_widget)
        if (id != null) {
            // Robolectric's createWidget already calls the provider's onUpdate, so only an
            // existing id gets the broadcast.
            app.sendBroadcast(Intent(app, AppWidget::class.java).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        }
        settle()
        return widget
    }

    fun widgetView(id: Int): View = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id)

    fun text(root: View, id: Int) = root.findViewById<TextView>(id)!!.text.toString()

    /**
     * Depth-first search for the first EditText under the view. It returns null if there is none.
     */
    private fun editText(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editText(group.getChildAt(it)) } }
}
