/*
 * Shows a web page in a WebView inside a Compose screen, with a top bar holding the page title,
 * its host, a refresh button and an open-in-browser button. A LaunchedEffect first turns the
 * target into a loadable URL, going through Api.sso when it applies. The WebView is only created
 * once that url state is non-null, and its update block loads each newly resolved URL. The
 * WebView's clients write into shared state (canBack, title, progress, fileCb), which drives the
 * back handler, the top bar, the progress bar and file picking. The web state exposes the created
 * WebView to the toolbar buttons, the back handler and the disposal.
 */
package ir.rallazo.app.ui.screens

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.OpenInBrowser
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import ir.rallazo.app.BuildConfig
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.sso
import ir.rallazo.app.ui.Links
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.BackButton
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.RoundIcon
import ir.rallazo.app.ui.components.openUrl
import ir.rallazo.app.ui.theme.LocalExtra

/**
 * Shows a site page inside a WebView, optionally signed in via single sign-on.
 * Site links that map to a native route (outside /account) are intercepted and
 * opened natively; non-web schemes are handed to an external app; everything
 * else stays inside the WebView. Back presses navigate the WebView history
 * before leaving the page.
 */
@Composable
fun WebScreen(nav: Navi, link: String, sso: Boolean, initialTitle: String) {
    // Resolve a site-relative path (e.g. /pets) against the site base URL.
    val target = if (link.startsWith("/")) "https://site.example".trimEnd('/') + link else link

    // While this stays null the screen shows the loader instead of creating the WebView; the
    // LaunchedEffect below is its only writer.
    var url = remember { mutableStateOf<String?>(null) }     // URL to load (null = resolving sign-in)
    var title = remember { mutableStateOf(initialTitle) }
    var progress = remember { mutableIntStateOf(0) }
    // Set from inside the AndroidView factory, so it is null until the WebView exists; every use
    // goes through a safe call and does nothing before then.
    var web = remember { mutableStateOf<WebView?>(null) }
    var canBack = remember { mutableStateOf(false) }
    // Holds the WebView's pending file-chooser callback between onShowFileChooser and the picker
    // result, because WebView expects exactly one reply per request.
    var fileCb = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }

    // A cancelled pick delivers an empty list, so the callback receives an empty array rather than
    // null; clearing the state afterwards prevents a second reply to the same request.
    val chooser = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris: List<Uri> ->
        fileCb.value?.onReceiveValue(uris.toTypedArray())
        fileCb.value = null
    }

    val ctx = LocalContext.current
    // Re-resolve the URL when the target or the token changes.
    val tok = Store.token
    // A change to either key cancels the running block and starts it again, so a late sign-in
    // result for an old target is never written. The url state is not reset, so the previous page
    // stays visible until the new URL is resolved.
    LaunchedEffect(target, tok) {
        // Single sign-on for site URLs; any failure falls back to the plain URL.
        val resolved = if (sso && Store.loggedIn && Links.isSite(target)) {
            val u = Uri.parse(target)
            val rel = (u.encodedPath ?: "/") + (u.encodedQuery?.let { "?$it" } ?: "")
            // Any exception thrown by the sign-in call is caught here, and the plain target is
            // loaded instead.
            runCatching {
                Api.sso(rel)
            }.getOrDefault(target)
        } else target
        url.value = resolved
    }

    // Back presses walk the WebView history while it can go back, then exit the screen.
    BackHandler(enabled = canBack.value) { web.value?.goBack() }

    // The Unit key makes this run once, when the screen leaves composition, so the WebView is
    // released exactly then.
    DisposableEffect(Unit) { onDispose { web.value?.destroy() } }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Top bar, padded below the status bar.
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BackButton(Modifier, MaterialTheme.colorScheme.primaryContainer, MaterialTheme.colorScheme.primary) { nav.back() }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                // A blank title shows the fixed fallback label instead.
                Text(title.value.ifBlank { "پت‌تاپ" }, style = MaterialTheme.typography.titleMedium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Shows the resolved URL's host when it exists and the raw target before that;
                // orEmpty covers URLs that have no host.
                Text(Uri.parse(url.value ?: target).host.orEmpty(),
                    style = MaterialTheme.typography.labelSmall, color = LocalExtra.current.muted,
                    maxLines = 1)
            }
            RoundIcon(Icons.Rounded.Refresh, "تازه‌سازی", Modifier,
                MaterialTheme.colorScheme.primaryContainer, MaterialTheme.colorScheme.primary) { web.value?.reload() }
            Spacer(Modifier.width(6.dp))
            RoundIcon(Icons.Rounded.OpenInBrowser, "مرورگر", Modifier,
                MaterialTheme.colorScheme.primaryContainer, MaterialTheme.colorScheme.primary) {
                // Opens the page currently shown, falling back to the target before the WebView
                // exists or before it reports a URL.
                openUrl(ctx, web.value?.url ?: target)
            }
        }

        // The bar is hidden at 0 and at 100; for example, a progress of 45 draws as 0.45.
        if (progress.intValue in 1..99) {
            LinearProgressIndicator(progress = { progress.intValue / 100f }, Modifier.fillMaxWidth())
        }

        // Copying the state into a local lets it smart-cast to non-null inside the update lambda.
        val u = url.value
        if (u == null) {
            PawLoader(text = "در حال آماده‌سازی…")
        } else {
            AndroidView(
                modifier = Modifier.fillMaxSize().navigationBarsPadding().imePadding(),
                factory = { c ->
                    WebView(c).apply {
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.loadWithOverviewMode = true
                        settings.useWideViewPort = true
                        // Appends the app version to the default agent string, so every request
                        // from this WebView carries it.
                        settings.userAgentString = settings.userAgentString + " RallazoApp/${BuildConfig.VERSION_NAME}"
                        CookieManager.getInstance().setAcceptCookie(true)
                        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)

                        webViewClient = object : WebViewClient() {
                            // Returning true cancels the WebView's own navigation; returning false
                            // lets it load the URL itself.
                            override fun shouldOverrideUrlLoading(view: WebView, req: WebResourceRequest): Boolean {
                                val scheme = req.url.scheme ?: ""
                                // Schemes other than http and https, such as tel or mailto, go to
                                // an external app. Failure to start one is ignored, and the
                                // WebView never tries to load them. NEW_TASK allows starting from
                                // a context that is not an Activity.
                                if (scheme != "http" && scheme != "https") {
                                    runCatching { c.startActivity(Intent(Intent.ACTION_VIEW, req.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                                    return true
                                }
                                // Same-host link that has a native screen → open natively.
                                val route = Links.route(req.url.toString())
                                // Only top-frame navigations to site URLs with a native route
                                // other than home are taken over, and any path under /account
                                // stays in the WebView; iframes always load normally.
                                if (route != null && route != "home" && req.isForMainFrame &&
                                    Links.isSite(req.url.toString()) && !(req.url.path ?: "").startsWith("/account")) {
                                    nav.go(route)
                                    return true
                                }
                                return false
                            }
                            // History changes both when a navigation begins and when it completes,
                            // so canBack is refreshed at both points.
                            override fun onPageStarted(view: WebView, u: String?, f: Bitmap?) {
                                canBack.value = view.canGoBack()
                            }
                            override fun onPageFinished(view: WebView, u: String?) {
                                canBack.value = view.canGoBack()
                                // Titles starting with "http" are skipped, since WebView can
                                // report the URL as the title. "Pets | Rallazo" becomes "Pets".
                                view.title?.takeIf { it.isNotBlank() && !it.startsWith("http") }?.let {
                                    // The title is cut at the first " | " and then at the first "
                                    // — "; for example, "Pets — Blog" becomes "Pets", and a title
                                    // with neither separator is kept whole.
                                    title.value = it.substringBefore(" | ").substringBefore(" — ")
                                }
                            }
                        }
                        webChromeClient = object : WebChromeClient() {
                            // WebView reports values from 0 to 100, which feed the progress bar
                            // above.
                            override fun onProgressChanged(view: WebView, p: Int) { progress.intValue = p }
                            override fun onShowFileChooser(view: WebView, cb: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams): Boolean {
                                // A request that is still pending is answered with null before the
                                // new callback is stored, so the older one is not left waiting.
                                fileCb.value?.onReceiveValue(null)
                                fileCb.value = cb
                                // The picker only offers image types, whatever params asks for. If
                                // launching throws, the callback is dropped and false tells the
                                // WebView that no chooser was shown.
                                return try { chooser.launch("image/*"); true } catch (_: Exception) { fileCb.value = null; false }
                            }
                        }
                        // Publishing the instance here makes the refresh, browser and back actions
                        // and the disposal work as soon as the view is created.
                        web.value = this
                    }
                },
                // Runs after the factory and on each recomposition; loads the URL the first time and
                // again when a sign-in or token change re-resolves it (the tag holds the last one loaded).
                update = { v -> if (v.tag != u) { v.tag = u; v.loadUrl(u) } },
            )
        }
    }
}
