package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.floaty
import ir.rallazo.app.ui.components.pulse

/**
 * Part of the quiz screen: the intro view that shows the fox, the title
 * and the start button, and calls onStart when the button is tapped.
 */
@Composable
private fun QuizIntro(onStart: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.size(200.dp).clip(CircleShape).background(Color.White.copy(alpha = .15f)).border(3.dp, Color.White.copy(alpha = .5f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text("🦊", fontSize = 110.sp, modifier = Modifier.floaty(12f, 2000))
        }
        Spacer(Modifier.height(28.dp))
        Text("حیوانات را از روی عکس بشناس!", style = MaterialTheme.typography.headlineSmall, color = Color.White, textAlign = TextAlign.Center)
        Spacer(Modifier.height(10.dp))
        Text("۱۰ سؤال، هر سؤال ${fa(15)} ثانیه. هر پاسخ درست ۱۰ امتیاز و دور بی\u200cنقص ۵۰ امتیاز جایزه دارد" + if (Store.loggedIn) "؛ امتیازها در حساب و جدول قهرمانان ثبت می\u200cشوند 🏆" else ". برای ثبت امتیاز در جدول قهرمانان وارد شوید.", style = MaterialTheme.typography.bodyMedium, color = Color.White.copy(alpha = .85f), textAlign = TextAlign.Center)
        Spacer(Modifier.height(18.dp))
        // best score / plays summary
        if (Store.quizBest > 0) Text("🏆 رکورد تو: ${fa(Store.quizBest)} امتیاز · ${fa(Store.quizPlayed)} بار بازی", color = Color(0xFFFDE68A), style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(28.dp))
        // Order matters: clip comes before background so the white fill is a circle, and padding
        // follows background and bounceClick so the padded area is both painted and tappable.
        Box(Modifier.pulse(0.97f, 1.04f, 900).shadow(16.dp, CircleShape).clip(CircleShape).background(Color.White).bounceClick(true, onStart).padding(horizontal = 46.dp, vertical = 16.dp)) {
            Text("شروع بازی 🎮", style = MaterialTheme.typography.titleLarge, color = Color(0xFF7C3AED))
        }
    }
}
