/*
 * Shows the page named by the "web" preference in a WebView with JavaScript and geolocation turned
 * on. A chrome client drives a progress bar that hides at 100 percent. A view client sends tel:
 * links to the dialer and takes every other navigation under its own control. Up and the back key
 * both step back through the WebView's history first, and leave the activity only when there is no
 * page to return to.
 */
package com.app.yoursingleradio.activities

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.app.yoursingleradio.R

class WebSite : AppCompatActivity() {


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""

        val webView = findViewById<WebView>(R.id.webview)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.setGeolocationEnabled(true)
        // With multiple windows off, links that ask for a new window load in this same view
        // instead.
        settings.setSupportMultipleWindows(false)

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val webUrl = sharedPref.getString("web", "")

        val chromeClient = object : WebChromeClient() {

            // The empty override leaves the page title unused, so the toolbar keeps the blank
            // title set above.
            override fun onReceivedTitle(view: WebView, title: String) {

            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                findViewById<ProgressBar>(R.id.pb).progress = newProgress
                // For example, progress 40 shows the bar filled to 40, and 100 hides it; the next
                // load reports lower values again and shows the bar once more.
                findViewById<ProgressBar>(R.id.pb).visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }

        }

        findViewById<WebView>(R.id.webview).loadUrl(webUrl)
        findViewById<WebView>(R.id.webview).setWebChromeClient(chromeClient)
        findViewById<WebView>(R.id.webview).setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every intercepted URL is logged at error level under the tag "url".
                Log.e("url", url)

                // tel: links open the dialer, and only http and https URLs are loaded into this
                // view, once, by the loadUrl below; true keeps the view from loading any of them.
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    startActivity(intent)
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url)
                }
                // Other schemes, such as mailto:, are neither handled nor loaded.
                return true
            }

            // This overload is used on N and later, and it follows the same rules.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView,
                                                  request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }
        })

    }

    override fun onSupportNavigateUp(): Boolean {

        // Up goes back one page when the WebView has history, and closes the activity only from
        // the first page.
        if (findViewById<WebView>(R.id.webview).canGoBack())
            findViewById<WebView>(R.id.webview).goBack()
        else
            onBackPressed()

        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down of back is handled here; other keys and key-up events fall through to
        // the default handling.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {

                    if (findViewById<WebView>(R.id.webview).canGoBack())
                        findViewById<WebView>(R.id.webview).goBack()
                    else
                        onBackPressed()

                    // Returning true consumes the key, so the system's own back handling does not
                    // also run.
                    return true
                }
            }

        }
        return super.onKeyDown(keyCode, event)
    }
}
