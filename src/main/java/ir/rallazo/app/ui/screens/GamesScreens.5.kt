package ir.rallazo.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.rallazo.app.data.Api
import ir.rallazo.app.data.ScoreResult
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.me
import ir.rallazo.app.data.submitScore
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.fa

// Submits the finished game's score when logged in and shows the result, or a login prompt otherwise.
@Composable
fun ScoreBox(game: String, ticket: String, correct: Int, total: Int, moves: Int, nav: Navi) {
    // Keyed on the ticket, so a new ticket starts again from null instead of showing the previous
    // game's result.
    var state by remember(ticket) { mutableStateOf<Load<ScoreResult>?>(null) }
    LaunchedEffect(ticket) {
        // When logged out or the ticket is blank, nothing is sent and state stays null.
        if (Store.loggedIn && ticket.isNotBlank()) {
            state = Load.Loading
            state = try { Load.Ok(Api.submitScore(game, ticket, correct, total, moves)) }
            catch (e: Exception) { Load.Fail(e.message ?: "ثبت امتیاز ممکن نشد") }
            // Runs whether the submission succeeded or failed; its own failure is dropped so it
            // cannot replace the result already in state.
            runCatching { Api.me() }
        }
    }
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp))
            .background(Color.White.copy(alpha = .14f))
            .border(1.dp, Color.White.copy(alpha = .25f), RoundedCornerShape(22.dp))
            .padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (!Store.loggedIn) {
            Text("امتیازت ذخیره نشد!", color = Color.White, style = MaterialTheme.typography.titleSmall)
            Text(
                "وارد شو تا امتیازهایت در حساب و جدول قهرمانان ثبت شود.",
                color = Color.White.copy(alpha = .85f), textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(8.dp))
            Box(
                Modifier.clip(CircleShape).background(Color.White)
                    .bounceClick { nav.login() }
                    .padding(horizontal = 20.dp, vertical = 9.dp)
            ) {
                Text("ورود / ثبت\u200cنام", color = Color(0xFF7C3AED), style = MaterialTheme.typography.labelLarge)
            }
        } else when (val s = state) {
            // Null also counts as loading, because state is null on the first frame before the
            // effect has started.
            null, is Load.Loading -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                Text("  در حال ثبت امتیاز…", color = Color.White)
            }
            is Load.Fail -> Text(s.msg, color = Color.White, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            is Load.Ok -> {
                val r = s.data
                // Remembered inside the Ok branch, so the pop animation starts fresh each time a
                // result arrives.
                val pop = remember { Animatable(0.3f) }
                // A damping ratio below 1 overshoots past full size before settling, which gives
                // the bounce from 0.3 to 1.
                LaunchedEffect(Unit) { pop.animateTo(1f, spring(dampingRatio = .35f)) }
                Text(
                    "+${fa(r.points)} امتیاز",
                    color = Color(0xFFFDE68A),
                    fontSize = 30.sp, fontWeight = FontWeight.Black,
                    modifier = Modifier.graphicsLayer { scaleX = pop.value; scaleY = pop.value },
                )
                // Shown in addition to the points, not instead of them.
                if (r.best) Text("🎉 رکورد جدید تو در این بازی!", color = Color.White, style = MaterialTheme.typography.labelLarge)
                if (r.capped) Text("سقف امتیاز امروز این بازی پر شده؛ فردا دوباره بیا!", color = Color.White.copy(alpha = .85f), style = MaterialTheme.typography.labelSmall)
                Text(
                    "مجموع ${fa(r.total)} · رتبه ${fa(r.rank)} · ${r.level}",
                    color = Color.White.copy(alpha = .9f), style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "🏆 جدول قهرمانان ←",
                    Modifier.clip(CircleShape)
                        .bounceClick { nav.go("leaderboard") }
                        .padding(8.dp),
                    color = Color.White, style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}
