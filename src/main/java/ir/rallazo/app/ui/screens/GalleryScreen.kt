package ir.rallazo.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Photo
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.gallery
import ir.rallazo.app.data.likePhoto
import ir.rallazo.app.data.uploadPhoto
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.AppField
import ir.rallazo.app.ui.components.EmptyView
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.Pill
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.enter
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.guard
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.components.toast
import kotlinx.coroutines.launch

/** گالری و مسابقهٔ عکس ماه: برگه‌ها، عکس‌ها، پسند، ارسال عکس و نمایشگر عکس. */
@Composable
fun GalleryScreen(nav: Navi) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val tab = rememberSaveable { mutableStateOf("contest") }
    val sp = rememberSaveable { mutableStateOf("") }
    val viewer = remember { mutableStateOf<Photo?>(null) }
    val t = tab.value; val s = sp.value
    val load = rememberLoad(t, s) { Api.gallery(t, s) }
    // Likes changed here, by photo id, over the loaded counts.
    val likes = remember { mutableStateMapOf<Int, Pair<Int, Boolean>>() }
    val like: (Photo) -> Unit = { p -> scope.launch { guard(ctx, nav) { likes[p.id] = Api.likePhoto(p.id) } } }
    val upImg = remember { mutableStateOf<Uri?>(null) }
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) upImg.value = uri }
    val species = Store.config?.species ?: emptyList()

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        LazyVerticalGrid(GridCells.Adaptive(150.dp), Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            item(key = "bar", span = { GridItemSpan(maxLineSpan) }) {
                SubPageBar("گالری عکس", "عکس حیوانت را بفرست و در مسابقهٔ ماه شرکت کن", { nav.back() })
            }
            item(key = "head", span = { GridItemSpan(maxLineSpan) }) { GalleryGridItem(load, tab, viewer)(this) }
            if (species.isNotEmpty()) item(key = "sp", span = { GridItemSpan(maxLineSpan) }) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(species, key = { it.key }, itemContent = SpeciesItemContent(sp))
                }
            }
            when (val st = load.state) {
                is Load.Fail -> item(key = "err", span = { GridItemSpan(maxLineSpan) }) { ErrorView(st.msg) { load.reload() } }
                is Load.Loading -> item(key = "wait", span = { GridItemSpan(maxLineSpan) }) { PawLoader() }
                is Load.Ok -> {
                    if (st.data.items.isEmpty()) item(key = "empty", span = { GridItemSpan(maxLineSpan) }) {
                        EmptyView("📸", "هنوز عکسی نیست؛ اولین نفر باشید!")
                    }
                    items(st.data.items, key = { it.id }) { p ->
                        val (n, on) = likes[p.id] ?: (p.likes to p.liked)
                        PhotoTile(p, n, on, Modifier.enter(0, "ph-${p.id}"), { viewer.value = p }) { like(p) }
                    }
                }
            }
        }
        ExtendedFloatingActionButton(
            onClick = { if (Store.loggedIn) pick.launch("image/*") else { toast(ctx, "برای ارسال عکس وارد شوید"); nav.login() } },
            modifier = Modifier.align(Alignment.BottomEnd).navigationBarsPadding().padding(16.dp),
            containerColor = MaterialTheme.colorScheme.primary, contentColor = Color.White,
        ) { Text("📤 ارسال عکس") }
    }

    viewer.value?.let { p ->
        val (n, on) = likes[p.id] ?: (p.likes to p.liked)
        PhotoViewer(p, n, on, { viewer.value = null }) { like(p) }
    }
    upImg.value?.let { uri -> UploadDialog(uri, upImg, nav) { load.reload() } }
}

/** برگهٔ بالای گالری (مسابقه، محبوب‌ترین، جدیدترین). */
@Composable
internal fun tabItem(tabs: List<Pair<String, String>>, tab: MutableState<String>, index: Int) {
    val (key, label) = tabs[index]
    Pill(label, tab.value == key) { tab.value = key }
}

@Composable
private fun PhotoTile(p: Photo, likes: Int, liked: Boolean, modifier: Modifier, onOpen: () -> Unit, onLike: () -> Unit) {
    Box(modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(18.dp)).bounceClick(onClick = onOpen)) {
        NetImage(p.thumb.ifBlank { p.img }, "📸", Modifier.fillMaxSize(), title = p.caption)
        Column(Modifier.align(Alignment.BottomStart).fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xAA000000)))).padding(8.dp)) {
            if (p.caption.isNotBlank()) Text(p.caption, color = Color.White, style = MaterialTheme.typography.labelLarge,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(p.name, color = Color.White.copy(0.85f), style = MaterialTheme.typography.labelSmall, maxLines = 1)
        }
        LikeChip(likes, liked, Modifier.align(Alignment.TopEnd).padding(6.dp), onLike)
    }
}

@Composable
private fun LikeChip(likes: Int, liked: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Text((if (liked) "❤️ " else "🤍 ") + fa(likes), modifier.clip(CircleShape).background(Color(0x88000000))
        .bounceClick(onClick = onClick).padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color.White, style = MaterialTheme.typography.labelMedium)
}

@Composable
private fun PhotoViewer(p: Photo, likes: Int, liked: Boolean, onClose: () -> Unit, onLike: () -> Unit) {
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(Color.Black).statusBarsPadding().navigationBarsPadding().padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("✕", Modifier.clip(CircleShape).bounceClick(onClick = onClose).padding(10.dp), color = Color.White)
                Spacer(Modifier.weight(1f))
                LikeChip(likes, liked, Modifier, onLike)
            }
            NetImage(p.img.ifBlank { p.thumb }, "📸", Modifier.fillMaxWidth().weight(1f), ContentScale.Fit, title = p.caption)
            Text(p.caption.ifBlank { "بدون عنوان" }, color = Color.White, style = MaterialTheme.typography.titleMedium)
            Text(listOf(p.name, p.ago).filter { it.isNotBlank() }.joinToString(" · "), color = Color.White.copy(0.8f),
                style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** ارسال عکس انتخاب‌شده با توضیح و گونه. */
@Composable
private fun UploadDialog(uri: Uri, upImg: MutableState<Uri?>, nav: Navi, onSent: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val caption = remember { mutableStateOf("") }
    val sp = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val species = Store.config?.species ?: emptyList()
    AlertDialog(
        onDismissRequest = { if (!busy.value) upImg.value = null },
        title = { Text("📤 ارسال عکس به گالری") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                NetImage(uri.toString(), "🖼️", Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(16.dp)))
                AppField(caption.value, { caption.value = it.take(200) }, "توضیح عکس (اختیاری)", singleLine = true)
                if (species.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(species, key = { it.key }, itemContent = SpeciesItemContent(sp))
                }
            }
        },
        confirmButton = {
            Button(enabled = !busy.value, onClick = {
                busy.value = true
                scope.launch {
                    guard(ctx, nav) {
                        val msg = Api.uploadPhoto(readImage(ctx, uri), caption.value.trim(), sp.value)
                        toast(ctx, msg.ifBlank { "عکس شما ارسال شد ✓" })
                        upImg.value = null; onSent()
                    }
                    busy.value = false
                }
            }) { Text(if (busy.value) "در حال ارسال…" else "ارسال") }
        },
        dismissButton = { TextButton(onClick = { upImg.value = null }, enabled = !busy.value) { Text("انصراف") } },
    )
}
