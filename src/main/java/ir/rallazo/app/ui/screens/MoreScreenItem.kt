/*
 * Renders a titled, rounded card that lists site features, where each row calls navi.web with a
 * path and a title. MoreScreenItem is called with a LazyItemScope, so it fits as one item in a
 * lazy list, though its body never reads that scope. Each row's click lambda is remembered with
 * navi as the key, so it is rebuilt only when a different Navi is passed.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.SupportFab
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.clip
import ir.rallazo.app.ui.theme.LocalExtra

/**
 * Keeps only the Navi used for navigation; the operator invoke lets a caller use an instance like
 * a composable function.
 */
internal class MoreScreenItem(private val navi: Navi) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    Text(
      text = "\uD83C\uDF10 امکانات سایت",
      modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp),
      style = MaterialTheme.typography.titleMedium,
    )
    // Modifier order matters here: the outer padding spaces the card from its neighbours, clip and
    // then background fill the rounded shape, and the last padding insets the rows inside the
    // coloured area.
    Column(
      Modifier
        .padding(horizontal = 16.dp, vertical = 6.dp)
        .clip(RoundedCornerShape(24.dp))
        .background(LocalExtra.current.card)
        .padding(8.dp),
    ) {
      // remember(navi) returns the same lambda on each recomposition, so MenuRow gets a stable
      // onClick.
      val onPost = remember(navi) { { navi.web("/post", true, "ثبت آگهی") } }
      MenuRow("➕", "ثبت آگهی رایگان", "فروش، واگذاری و فرزندخواندگی", onClick = onPost)

      val onLostFound = remember(navi) { { navi.web("/lost-found", true, "گمشده\u200Cها") } }
      MenuRow(
        "\uD83D\uDD0E",
        "حیوانات گمشده و پیدا شده",
        "آگهی‌های گمشده و هشدار منطقه",
        onClick = onLostFound,
      )

      // Second argument left at its default
      val onBreeders = remember(navi) { { navi.web("/breeders", title = "پرورش‌دهندگان") } }
      MenuRow(
        "\uD83C\uDFC5",
        "پرورش‌دهندگان معتبر",
        "با نشان تأیید پت‌تاپ",
        onClick = onBreeders,
      )

      val onPets = remember(navi) { { navi.web("/account/pets", true, "حیوانات من") } }
      MenuRow(
        "\uD83D\uDC36",
        "حیوانات من و یادآور واکسن",
        "پرونده سلامت و یادآور پیامکی",
        onClick = onPets,
      )

      // This call omits the second argument, like onBreeders, while the post, lost-found, pets and
      // pricing rows pass true.
      val onQuiz = remember(navi) { { navi.web("/quiz", title = "انتخاب نژاد") } }
      MenuRow("\uD83E\uDDED", "کدام حیوان برای من مناسب است؟", "آزمون انتخاب نژاد", onClick = onQuiz)

      val onCompare = remember(navi) { { navi.web("/compare", title = "مقایسه نژادها") } }
      MenuRow("\u2696\uFE0F", "مقایسه نژادها", "کنار هم ببین و انتخاب کن", onClick = onCompare)

      // The last row: a new row needs its own remembered lambda and its own MenuRow call in this
      // Column.
      val onPricing = remember(navi) { { navi.web("/pricing", true, "تعرفه‌ها") } }
      MenuRow("\uD83D\uDC8E", "تعرفه‌ها و آگهی ویژه", "دیده شدن بیشتر", onClick = onPricing)
    }
  }
}
