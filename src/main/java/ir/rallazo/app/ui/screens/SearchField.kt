/*
 * Renders the search text field and keeps two states apart. Every keystroke goes into qLive, and
 * only the keyboard's search action copies the trimmed qLive text into q. The trailing
 * SearchClearIcon reads qLive, so it appears as soon as anything is typed and resets both states.
 * The container color comes from the theme's LocalExtra card color whether or not the field is
 * focused.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import ir.rallazo.app.ui.theme.LocalExtra

/** فیلدِ جستجو؛ با دکمهٔ جستجوی صفحه‌کلید متنِ تریم‌شده در q ثبت می‌شود. */
internal class SearchField(
    private val q: MutableState<String>,
    private val qLive: MutableState<String>,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        val s = qLive.value
        // Trimming turns "  fox " into "fox", and all-space input commits an empty query. The
        // explicit type argument on remember gives the lambda the KeyboardActionScope receiver
        // that KeyboardActions expects for onSearch.
        OutlinedTextField(
            value = s,
            onValueChange = remember(qLive) { { qLive.value = it } },
            modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
            placeholder = { Text("گونه یا نام علمی...") },
            leadingIcon = { Icon(Icons.Default.Search, "جستجو") },
            trailingIcon = { SearchClearIcon(qLive, q).Content() },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = remember<KeyboardActionScope.() -> Unit>(q, qLive) { { q.value = qLive.value.trim() } }),
            singleLine = true,
            shape = RoundedCornerShape(20.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = LocalExtra.current.card,
                unfocusedContainerColor = LocalExtra.current.card)
        )
    }
}
