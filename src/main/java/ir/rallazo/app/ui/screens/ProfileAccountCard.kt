/*
 * Shows a profile screen as one rounded card inside a lazy list, holding either an inline name
 * editor or a name row, followed by rows that open account pages. The editing flag switches
 * between the form and the name row. newName holds the field text and is filled from me.realName
 * when editing starts. The save button runs ProfileEditGuard in a coroutine on the composition's
 * scope, so the name is saved through the API and display mode returns outside the click handler.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.Me
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.Routes
import ir.rallazo.app.ui.components.AppField
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.theme.LocalExtra
import kotlinx.coroutines.launch

@Composable
internal fun ProfileAccountCard(me: Me, navi: Navi) {
	// Kept with remember, so the flag goes back to false whenever the screen leaves composition
	// and is composed again.
	val editingState = remember { mutableStateOf(false) }
	var editing by editingState
	val newNameState = remember { mutableStateOf("") }
	var newName by newNameState
	val scope = rememberCoroutineScope()
	val ctx = LocalContext.current
	// The card is the list's only item, so the whole card scrolls as a single unit.
	LazyColumn {
		item {
			Column(
				modifier = Modifier
					.padding(16.dp)
					.clip(RoundedCornerShape(24.dp))
					.background(LocalExtra.current.card)
					.padding(8.dp)
			) {
				if (editing) {
					Column(modifier = Modifier.padding(8.dp)) {
						AppField(
							value = newName,
							onValueChange = { newName = it.take(80) },
							label = "نام نمایشی",
							singleLine = true
						)
						Spacer(Modifier.height(8.dp))
						Row(
							horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
						) {
							Button(
								onClick = {
									scope.launch {
										// The form closes only once the name is saved; on an
										// error (or when sign-in is needed) it stays open.
										ProfileEditGuard(ctx, navi, newNameState, editingState)()
									}
								}, shape = CircleShape
							) { Text("ذخیره") }
							TextButton(onClick = { editing = false }) { Text("انصراف") }
						}
					}
				} else {
					MenuRow(
						"✏️",
						"ویرایش نام",
						me.realName.ifBlank { "نامی ثبت نشده" },
						onClick = {
							newName = me.realName; editing = true
						})
				}
				MenuRow(
					"📢",
					"آگهی‌های من",
					"${fa(me.ads)} آگهی",
					onClick = { navi.web("/account/ads", true, "آگهی‌های من") })
				MenuRow(
					"➕",
					"ثبت آگهی جدید",
					"رایگان؛ با عکس و مشخصات",
					onClick = { navi.web("/post", true, "ثبت آگهی") })
				MenuRow(
					"✉️",
					"پیام‌ها",
					"گفت‌وگو با خریداران و فروشندگان",
					onClick = { navi.web("/account/messages", true, "پیام‌ها") })
				MenuRow(
					"❤️",
					"آگهی‌های نشان‌شده",
					"در حساب سایت",
					onClick = { navi.web("/account/favorites", true, "نشان‌شده‌ها") })
				MenuRow(
					"🐶",
					"حیوانات من و یادآور واکسن",
					"پرونده سلامت حیوان خانگی",
					onClick = { navi.web("/account/pets", true, "حیوانات من") })
				// Unlike the other rows, this one moves within the app through navi.go and
				// Routes.qa rather than opening a web path.
				MenuRow("💬", "سؤال‌های من", "پرسش و پاسخ", onClick = { navi.go(Routes.qa("mine")) })
				MenuRow(
					"⚙️",
					"تنظیمات حساب در سایت",
					"رمز عبور، ایمیل و…",
					onClick = { navi.web("/account/profile", true, "تنظیمات حساب") })
			}
		}
	}
}
