package ir.rallazo.app.ui.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import ir.rallazo.app.data.LoginRequired
import ir.rallazo.app.ui.Navi
import java.util.concurrent.CancellationException

/** ارقام فارسی: هر رقم لاتین رشته به رقم فارسی می‌رود، بقیه دست‌نخورده. */
fun fa(s: String): String = buildString(s.length) {
    for (c in s) append(if (c in '0'..'9') '۰' + (c - '0') else c)
}

fun fa(n: Int): String = fa(n.toString())

fun toast(ctx: Context, msg: String) {
    Toast.makeText(ctx.applicationContext, msg, Toast.LENGTH_SHORT).show()
}

/** باز کردن لینک (http، tel:، geo: …) در برنامهٔ مناسب. */
fun Context.openUrl(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) { toast(this, "برنامه‌ای برای باز کردن این لینک پیدا نشد") }
}

// Same JVM signature as the extension above, hence its own JVM name.
@JvmName("openUrlIn")
fun openUrl(ctx: Context, url: String) = ctx.openUrl(url)

fun shareText(ctx: Context, title: String, url: String) {
    val text = listOf(title, url).filter { it.isNotBlank() }.joinToString("\n")
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text)
    ctx.startActivity(Intent.createChooser(send, "اشتراک‌گذاری").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** کار نیازمند ورود: بدون ورود ← صفحهٔ ورود، خطای دیگر ← پیام. */
suspend fun guard(ctx: Context, nav: Navi, block: suspend () -> Unit) {
    try { block() }
    catch (e: CancellationException) { throw e }
    catch (e: LoginRequired) { toast(ctx, e.message ?: "ابتدا وارد حساب شوید"); nav.login() }
    catch (e: Exception) { toast(ctx, e.message ?: "خطا") }
}
