package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.EmptyView
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.rememberLoad

/** علاقه‌مندی‌ها: سه فهرست Store (حیوانات، نژادها، مقاله‌ها) که با ids از سرور خوانده می‌شوند. */
@Composable
fun FavoritesScreen(nav: Navi) {
    val animalIds = Store.ids(Store.favAnimals)
    val breedIds = Store.ids(Store.favBreeds)
    val articleIds = Store.ids(Store.favArticles)
    // Keyed on the id lists, so a favourite removed on a detail page is gone on return. An empty
    // list is not requested: without ids the server would list everything.
    val ld = rememberLoad(animalIds, breedIds, articleIds) {
        Triple(
            if (animalIds.isEmpty()) emptyList() else Api.animals(ids = animalIds).items,
            if (breedIds.isEmpty()) emptyList() else Api.breeds(ids = breedIds).items,
            if (articleIds.isEmpty()) emptyList() else Api.articles(ids = articleIds).items,
        )
    }
    val empty = "هنوز چیزی به علاقه‌مندی‌ها اضافه نکرده‌اید؛ با ❤️ در صفحهٔ حیوان، نژاد یا مقاله آن را نگه دارید"

    LazyColumn(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(bottom = 32.dp),
    ) {
        item(key = "hdr") { SubPageBar("❤️ علاقه‌مندی‌ها", "${fa(Store.favCount)} مورد", onBack = { nav.back() }) }
        when (val s = ld.state) {
            is Load.Loading -> item(key = "loading") { PawLoader() }
            is Load.Fail -> item(key = "error") { ErrorView(s.msg) { ld.reload() } }
            is Load.Ok -> {
                val (animals, breeds, articles) = s.data
                if (animals.isEmpty() && breeds.isEmpty() && articles.isEmpty()) item(key = "empty") { EmptyView("🤍", empty) }
                resultSection("حیوانات", "🦁", animals, "مورد") { i, a -> ResultRow(a.thumb.ifBlank { a.img }, a.emoji, a.name, a.grpName, i, "fa-${a.id}") { nav.animal(a.slug) } }
                resultSection("نژادها", "🐾", breeds, "مورد") { i, b -> ResultRow(b.thumb.ifBlank { b.img }, b.emoji, b.name, b.speciesName, i, "fb-${b.id}") { nav.breed(b.slug) } }
                resultSection("مقاله‌ها", "📰", articles, "مورد") { i, a -> ArticleRow(a, i) { nav.article(a.slug) } }
            }
        }
    }
}
