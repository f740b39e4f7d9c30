package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.notifications
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.EmptyView
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.SectionHeader
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.theme.LocalExtra

/** صندوق اعلان‌ها: اعلان‌های حساب (با ورود) و پیام‌های دریافتی نگه‌داشته در Store.inbox. */
@Composable
fun InboxScreen(nav: Navi) {
    // Opening the inbox counts every kept push as read.
    LaunchedEffect(Unit) { Store.inboxRead() }
    val notes = if (Store.loggedIn) rememberLoad(Store.token) { Api.notifications(markRead = true) } else null
    val pushes = Store.inbox
    LazyColumn(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(bottom = 32.dp)) {
        item(key = "bar") { SubPageBar("اعلان‌ها", if (pushes.isNotEmpty()) "${fa(pushes.size)} پیام" else "", { nav.back() }) }
        if (notes != null) {
            item(key = "nh") { SectionHeader("اعلان‌های حساب", "پاسخ‌ها و فعالیت‌ها", "🔔") }
            when (val s = notes.state) {
                is Load.Loading -> item(key = "nl") { PawLoader() }
                is Load.Fail -> item(key = "nf") { ErrorView(s.msg) { notes.reload() } }
                is Load.Ok -> {
                    if (s.data.isEmpty()) item(key = "ne") { EmptyView("📭", "اعلانی برای حساب شما نیست") }
                    items(s.data, key = { "n${it.id}" }) { n ->
                        InboxRow("", if (n.type == "answer") "💬" else "🔔", n.title, "", n.ago, !n.read) {
                            if (n.link.isNotBlank()) nav.open(n.link)
                        }
                    }
                }
            }
        }
        item(key = "ph") { SectionHeader("پیام‌های پت‌تاپ", "خبرها و پیشنهادها", "📣") }
        if (pushes.isEmpty()) item(key = "pe") { EmptyView("🔕", "هنوز پیامی نرسیده است") }
        items(pushes, key = { "p${it.id}" }) { p ->
            InboxRow(p.image, if (p.kind == "update") "⬆️" else "📣", p.title, p.body, p.ago, false) { nav.openPush(p) }
        }
    }
}

@Composable
private fun InboxRow(img: String, emoji: String, title: String, body: String, ago: String, unread: Boolean, onClick: () -> Unit) {
    val ex = LocalExtra.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp).clip(RoundedCornerShape(20.dp))
        .background(if (unread) MaterialTheme.colorScheme.primaryContainer else ex.card)
        .bounceClick(onClick = onClick).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        if (img.isNotBlank()) NetImage(img, emoji, Modifier.size(52.dp).clip(RoundedCornerShape(14.dp)))
        else Box(Modifier.size(52.dp).clip(RoundedCornerShape(14.dp)).background(ex.soft), contentAlignment = Alignment.Center) {
            Text(emoji, fontSize = 24.sp)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (body.isNotBlank()) Text(body, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (ago.isNotBlank()) Text(ago, color = ex.muted, style = MaterialTheme.typography.labelSmall)
        }
        if (unread) Box(Modifier.size(10.dp).clip(CircleShape).background(Color(0xFFEF4444)))
    }
}
