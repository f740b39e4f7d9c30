package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.RecordList
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.EmptyView
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.Pill
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.enter
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.theme.LocalExtra
import java.math.BigDecimal
import java.math.MathContext

/** رکوردهای حیات وحش: فهرست‌ها بر اساس دسته (تب‌ها + صفحهٔ متحرک)؛ هر ردیف حیوانش را باز می‌کند. */
@Composable
fun RecordsScreen(nav: Navi) {
    val ld = rememberLoad(Unit) { Api.records() }
    // The selected list survives rotation; RecordsPagerItem clamps it to the loaded lists.
    val tab = rememberSaveable { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        SubPageBar("🏆 رکوردهای حیات وحش", "سریع‌ترین‌ها، سنگین‌ترین‌ها و…", onBack = { nav.back() })
        when (val s = ld.state) {
            is Load.Loading -> PawLoader(text = "در حال بارگذاری رکوردها…")
            is Load.Fail -> ErrorView(s.msg) { ld.reload() }
            is Load.Ok -> if (s.data.isEmpty()) EmptyView("🏆", "هنوز رکوردی ثبت نشده است")
            else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 32.dp)) {
                item(key = "tabs") { RecordsTabsItem(s.data, tab).run { invoke() } }
                item(key = "board") { RecordsPagerItem(s.data, tab, nav).run { invoke() } }
            }
        }
    }
}

/** یک تب (قرص) برای فهرست شمارهٔ [index]؛ انتخابش همان فهرست را در صفحه نشان می‌دهد. */
@Composable
internal fun RecordsTabItemContent(lists: List<RecordList>, tab: MutableIntState, index: Int) {
    val l = lists[index]
    Pill(label = l.title, selected = tab.intValue == index, emoji = l.emoji, onClick = { tab.intValue = index })
}

/** جدول یک رکورد: رتبه، تصویر، نام، نوار نسبت به نفر اول و مقدار با واحد. */
@Composable
internal fun RecordBoard(list: RecordList, nav: Navi) {
    val ex = LocalExtra.current
    // Bars are scaled against the largest value; a list of zeros keeps every bar empty.
    val top = list.items.maxOfOrNull { it.value }?.takeIf { it > 0 } ?: 1.0
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("${list.emoji} ${list.title}", style = MaterialTheme.typography.titleLarge)
        if (list.items.isEmpty()) EmptyView(list.emoji, "موردی در این فهرست نیست")
        list.items.forEachIndexed { i, r ->
            val a = r.animal
            Row(
                Modifier.fillMaxWidth().enter(i, "rec-${list.key}-${a.id}").clip(RoundedCornerShape(20.dp))
                    .background(ex.card).bounceClick { nav.animal(a.slug) }.padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The first three places get medals, the rest their rank number.
                Box(Modifier.size(34.dp).clip(CircleShape).background(if (i < 3) Brand.OrangeTint else ex.soft), contentAlignment = Alignment.Center) {
                    Text(listOf("🥇", "🥈", "🥉").getOrNull(i) ?: fa(i + 1), fontWeight = FontWeight.Black, fontSize = if (i < 3) 18.sp else 14.sp)
                }
                Spacer(Modifier.width(10.dp))
                NetImage(a.thumb.ifBlank { a.img }, a.emoji, Modifier.size(52.dp).clip(RoundedCornerShape(14.dp)), emojiSize = 26.sp, title = a.name)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(a.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(6.dp))
                    Box(Modifier.fillMaxWidth().height(6.dp).clip(CircleShape).background(ex.soft)) {
                        Box(Modifier.fillMaxWidth((r.value / top).toFloat().coerceIn(0f, 1f)).fillMaxHeight().clip(CircleShape).background(Brand.sunset))
                    }
                }
                Spacer(Modifier.width(10.dp))
                Text("${recordValue(r.value)} ${list.unit}", color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Three significant digits without trailing zeros, e.g. 18000.0 → "۱۸۰۰۰", 3.5 → "۳.۵", 0.045 → "۰.۰۴۵". */
private fun recordValue(v: Double): String =
    fa(if (v == Math.floor(v)) v.toLong().toString() else BigDecimal(v).round(MathContext(3)).stripTrailingZeros().toPlainString())
