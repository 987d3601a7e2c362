/*
 * Shows a web page in a WebView, using a URL and action bar title taken from the "URL" and "title"
 * extras. getBundleData runs first in onCreate because the toolbar and the WebView setup read the
 * fields it fills. The progress bar is hidden once a page finishes loading.
 */
package com.fenlelia.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.fenlelia.R
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.util.AppAndroidUtils

import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppBaseActivity() {

    // Empty until getBundleData copies the extras in.
    private var openUrl: String = ""
    private var aBarTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        getBundleData()
        setUpToolBar()
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // JavaScript and file access are enabled; built-in zoom controls are turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);

        webView.setWebChromeClient(WebChromeClient())
        webView.loadUrl(openUrl)

        // The client is set after loadUrl is called; its onPageFinished hides the progress bar.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }
        }

    }

    private fun getBundleData() {
        // Throws if the extras or either key is missing, so the caller must supply both "URL" and
        // "title".
        openUrl = intent.extras?.getString("URL")!!
        aBarTitle = intent.extras?.getString("title")!!
    }

    private fun setUpToolBar() {
        val supportActionBar = supportActionBar!!
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        supportActionBar.title = aBarTitle
    }

    // The home arrow goes back; every other item is also reported as handled, but nothing is done
    // for it.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return true
    }

    override fun onBackPressed() {
        // Goes back, then applies the top-to-bottom transition.
        super.onBackPressed()
        finish()
        AppAndroidUtils.startTopToBottomAnimation(this@WebViewActivity)
    }
}
