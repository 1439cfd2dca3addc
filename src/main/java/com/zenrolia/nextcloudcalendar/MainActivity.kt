/*
 * Shows today's and tomorrow's events from a Nextcloud calendar and keeps the home-screen widget
 * in step. Login is two stages: a dialog stores the server URL in Prefs, then LoginActivity
 * returns user and password, which the result handler saves. onResume, login and every menu action
 * funnel into refresh, which first fills the views from Calendar.load(), then, only when logged
 * in, calls Calendar.refresh(), redraws and rebuilds the menu, and finally broadcasts a widget
 * update. The options menu is rebuilt from Prefs.isLoggedIn and Calendar.calendars whenever it is
 * invalidated.
 */
package com.zenrolia.nextcloudcalendar

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zenrolia.nextcloudcalendar.data.Calendar
import com.zenrolia.nextcloudcalendar.data.Prefs
import com.zenrolia.nextcloudcalendar.databinding.ActivityMainBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.LocalDate

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    /**
     * Only RESULT_OK is handled, and then both extras must be present or the !! throws.
     * Credentials are stored before refresh() so that its Prefs.isLoggedIn check sees them.
     */
    private val handleLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val user = result.data!!.getStringExtra("user")!!
            val password = result.data!!.getStringExtra("password")!!
            Prefs.user = user
            Prefs.password = password
            refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.fab.setOnClickListener {
            if (Prefs.url == null) {
                login()
            } else {
                val uri = "${Prefs.url}apps/calendar"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(uri)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Calendar.load()
        refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return if (menu == null) {
            false
        } else {
            if (Prefs.isLoggedIn) {
                menu.findItem(R.id.calendars).isVisible = true
                menu.findItem(R.id.refresh).isVisible = true
                menu.findItem(R.id.login).isVisible = false
                menu.findItem(R.id.logout).isVisible = true
                val sub = menu.findItem(R.id.calendars).subMenu!!
                // This runs again on every invalidateOptionsMenu, so the submenu is cleared first;
                // without it the calendar items would pile up as duplicates.
                sub.clear()
                Calendar.calendars.forEachIndexed { i, c ->
                    val item = sub.add(0, 0, 0, c.displayName)
                    item.isCheckable = true
                    item.isChecked = c.isActive
                    item.setOnMenuItemClickListener {
                        // The calendar is looked up by index at click time. Toggling it is saved
                        // and followed by refresh() so the views and widget pick up the change.
                        val cal = Calendar.calendars[i]
                        cal.isActive = !cal.isActive
                        Calendar.save()
                        refresh()
                        true
                    }
                }
            } else {
                menu.findItem(R.id.calendars).isVisible = false
                menu.findItem(R.id.refresh).isVisible = false
                menu.findItem(R.id.login).isVisible = true
                menu.findItem(R.id.logout).isVisible = false
            }
            super.onPrepareOptionsMenu(menu)
        }
    }

    fun refresh(item: MenuItem) {
        refresh()
    }

    fun login(item: MenuItem) {
        login()
    }

    /**
     * Clears stored credentials and saves an empty calendar list. It then rebuilds the menu into
     * its logged-out form, and refresh() only updates the widget.
     */
    fun logout(item: MenuItem) {
        Prefs.logOut()
        Calendar.calendars = listOf()
        Calendar.save()
        invalidateOptionsMenu()
        refresh()
    }

    private fun refresh() {
        val today = LocalDate.now()
        binding.todayLabel.text = Calendar.labelFor(getString(R.string.today), today)
        val tomorrow = today.plusDays(1)
        binding.tomorrowLabel.text = Calendar.labelFor(getString(R.string.tomorrow), tomorrow)

        // Views are filled from the loaded data first, so something is shown before the refresh
        // below completes.
        Calendar.load()
        binding.todayCalendar.text = Calendar.textFor(today)
        binding.tomorrowCalendar.text = Calendar.textFor(tomorrow)
        // The scope uses Dispatchers.Main, so the view writes after Calendar.refresh() happen on
        // the UI thread. When logged out, only the widget is updated.
        CoroutineScope(Dispatchers.Main).launch {
            if (!Prefs.isLoggedIn) {
                updateWidget()
                return@launch
            }
            Calendar.refresh()
            binding.todayCalendar.text = Calendar.textFor(today)
            binding.tomorrowCalendar.text = Calendar.textFor(tomorrow)
            // Rebuilds the menu so the calendar checklist matches the refreshed list.
            invalidateOptionsMenu()
            updateWidget()
        }
    }

    private fun updateWidget() {
        val awm: AppWidgetManager = AppWidgetManager.getInstance(this)
        val thisWidget = ComponentName(this, AppWidget::class.java)
        // Only widgets that are currently placed are targeted; if there are none, no broadcast is
        // sent.
        val appWidgetIds = awm.getAppWidgetIds(thisWidget)
        if (appWidgetIds.isNotEmpty()) {
            val intent = Intent(
                this, AppWidget::class.java
            )
            // add the widget id to the update broadcast to notify
            // the widget that only the widgets on the list of ids need to be updated
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            // update the widget
            sendBroadcast(intent)
        }

    }

    private fun login() {
        val edittext = EditText(this)
        edittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        edittext.hint = "https://..."
        edittext.setText(Prefs.url ?: "")
        AlertDialog.Builder(this).setTitle("Enter Nextcloud URL").setView(edittext).setCancelable(true)
            .setPositiveButton("OK") { _, _ ->
                var url = edittext.text.toString()
                if (!url.endsWith("/")) url = "$url/"
                // The URL is saved before the login result arrives, so a cancelled login still
                // leaves it set, and the button then opens the web calendar instead of login.
                Prefs.url = url
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("url", url)
                handleLogin.launch(intent)
            }.show()
        // Focus and the soft keyboard are requested once the dialog is shown, so the user can type
        // the URL straight away.
        edittext.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edittext, 0)
    }

}
