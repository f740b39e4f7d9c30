package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.Me
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.ColorTile
import ir.rallazo.app.ui.components.fa

class ProfileRowItem(private val nav: Navi, private val me: Me) {
    @Composable
    fun LazyItemScope.Content() {
        // Both tiles use weight(1f), so they split the width equally with 12dp between them; top
        // alignment keeps them level when subtitles wrap differently.
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The notifications subtitle counts only me.unread and falls back to a generic label at
            // zero.
            ColorTile("🎮", "بازی کن", "امتیاز بیشتر بگیر", 0xFFEDE9FE, 0xFFC4B5FD, Modifier.weight(1f)) { nav.go("games") }
            // Badge shows the profile's unread count plus the inbox's unread count
            ColorTile("🔔", "اعلان\u200cها", if (me.unread > 0) fa(me.unread) + " خوانده\u200cنشده" else "پیام\u200cهای حساب", 0xFFFFEDD5, 0xFFFDBA74, Modifier.weight(1f), me.unread + Store.unreadInbox) { nav.go("inbox") }
        }
    }
}
