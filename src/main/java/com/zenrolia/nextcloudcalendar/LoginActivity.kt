/*
 * Runs a web login flow inside a WebView and returns the resulting user name and app password to
 * the caller as result extras. onCreate loads the flow page from the URL passed in the intent. The
 * WebView client intercepts the final redirect with the nc scheme, parses the credentials from it,
 * sets the result and closes the activity.
 */
package com.zenrolia.nextcloudcalendar

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.zenrolia.nextcloudcalendar.databinding.ActivityLoginBinding

class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding

    private val webViewClient=object: WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
            // Only nc-scheme URLs are intercepted, and every other URL is left to the default
            // handling.
            if (request?.url?.scheme=="nc") {
                // the login flow ends with a path like ...&user:<name>&password:<app password>
                val regex= Regex("&user:(?<user>\\S+)&password:(?<password>\\w+)")
                // For example, a path ending in &user:u1&password:p1 gives user u1 and password
                // p1, while a path lacking either part gives RESULT_CANCELED.
                val match: MatchResult? =regex.find(request.url.path!!)
                val user=match?.groups?.get("user")?.value
                val password=match?.groups?.get("password")?.value
                if (user!=null && password!=null) {
                    val intent=Intent()
                    intent.putExtra("user",user)
                    intent.putExtra("password",password)
                    setResult(RESULT_OK, intent)
                } else {
                    setResult(RESULT_CANCELED)
                }
                finish()
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.webView.settings.javaScriptEnabled=true
        binding.webView.settings.userAgentString="${packageManager.getApplicationLabel(applicationInfo)} ${Build.MANUFACTURER} ${Build.MODEL}"
        binding.webView.webViewClient=webViewClient
        // Without a url extra the activity stays open on an empty WebView. The url is expected to
        // end with a slash, because the flow path is appended directly to it.
        val url=intent.getStringExtra("url") ?: return
        Log.v(TAG, "Opening ${url}index.php/login/flow")
        binding.webView.loadUrl("${url}index.php/login/flow", mapOf("OCS-APIREQUEST" to "true"))
    }
}
