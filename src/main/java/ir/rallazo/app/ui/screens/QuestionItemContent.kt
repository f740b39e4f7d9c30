/*
 * Renders the header of a question detail list: an author row, then the title, the body, an
 * optional image and a heading with the answer count. Content is an extension on LazyItemScope, so
 * it can only be called inside a lazy list item. It reads only the QuestionDetail passed to the
 * constructor and holds no state.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import ir.rallazo.app.data.QuestionDetail
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.Avatar
import ir.rallazo.app.ui.components.Tag
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.theme.LocalExtra

class QuestionItemContent(private val q: QuestionDetail) {
    @Composable
    fun LazyItemScope.Content() {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 0.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(q.avatar, q.card.name, 40.dp)
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the name column all width left over in the row, which keeps the
                // optional tag pushed to the end.
                Column(Modifier.weight(1f)) {
                    Text(q.card.name, style = MaterialTheme.typography.titleSmall)
                    Text(
                        "${q.card.ago} · ${fa(q.card.views)} بازدید",
                        style = MaterialTheme.typography.labelSmall,
                        color = LocalExtra.current.muted,
                    )
                }
                // The tag appears only when the species name has non-whitespace text; an emoji on
                // its own does not make it show.
                if (q.card.speciesName.isNotBlank()) Tag("${q.card.emoji} ${q.card.speciesName}")
            }
            Spacer(Modifier.height(10.dp))
            Text(q.card.title, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(6.dp))
            // TextDirection.Content takes the direction from the body's own text rather than from
            // the layout.
            Text(
                q.body,
                style = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Content),
            )
            // A blank image string skips both the spacer and the image, so no empty gap is left.
            if (q.image.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                // The box keeps a 1.4 width-to-height ratio, so 280dp wide gives 200dp tall; Fit
                // keeps the whole image visible inside it.
                NetImage(
                    q.image,
                    "🖼️",
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.4f)
                        .clip(RoundedCornerShape(20.dp)),
                    ContentScale.Fit,
                )
            }
            Spacer(Modifier.height(18.dp))
            // The count is the length of the answers list.
            Text(
                "💡 ${fa(q.answers.size)} پاسخ",
                style = MaterialTheme.typography.titleLarge,
            )
        }
    }
}
