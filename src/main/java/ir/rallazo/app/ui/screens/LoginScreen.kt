/*
 * Runs sign-in in two modes, an SMS code or an id with a password, and returns to the previous
 * screen on success. Typed fields live in rememberSaveable state, while the code request result,
 * countdown, busy flag and error live in plain remember state. Every server call goes through
 * send, which marks the screen busy, turns a thrown message into the error text and clears busy at
 * the end. In the SMS mode, a successful code request sets otp, which shows the code field and
 * starts the resend countdown. When the server marks the number as new, a name and terms consent
 * are also required before verifying.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Me
import ir.rallazo.app.data.OtpResult
import ir.rallazo.app.data.authLogin
import ir.rallazo.app.data.authOtp
import ir.rallazo.app.data.authVerify
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.AppField
import ir.rallazo.app.ui.components.GradientButton
import ir.rallazo.app.ui.components.Pill
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.toast
import ir.rallazo.app.ui.theme.LocalExtra
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/** ورود با کد پیامکی (و ثبت‌نام شمارهٔ تازه) یا با شناسه و رمز؛ پس از ورود به صفحهٔ قبل برمی‌گردد. */
@Composable
fun LoginScreen(nav: Navi) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // False selects the SMS-code mode and true the id-and-password mode; the two pills below
    // switch it and clear the error.
    var byPass by rememberSaveable { mutableStateOf(false) }
    var mobile by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }
    var terms by rememberSaveable { mutableStateOf(false) }
    var id by rememberSaveable { mutableStateOf("") }
    var pass by rememberSaveable { mutableStateOf("") }
    // These four use plain remember, so a recreated activity loses them and shows the request-code
    // step again, while the typed number is kept.
    var otp by remember { mutableStateOf<OtpResult?>(null) }
    var wait by remember { mutableIntStateOf(0) }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf("") }
    // Each new code request restarts the countdown from the server's "wait" seconds.
    LaunchedEffect(otp) { wait = otp?.wait ?: 0; while (wait > 0) { delay(1000); wait-- } }

    // Busy is set before launching so both buttons show loading at once; rethrowing cancellation
    // lets a screen that leaves mid-request stop quietly instead of showing an error, and finally
    // clears busy on success, failure and cancellation alike.
    fun send(block: suspend () -> Unit) {
        busy = true; err = ""
        scope.launch {
            try { block() }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { err = e.message ?: "خطایی رخ داد" }
            finally { busy = false }
        }
    }
    // Only reached when a login call returns without throwing, so the welcome toast and back
    // navigation never follow a failed request.
    fun done(me: Me) { toast(ctx, "خوش آمدید ${me.name} 🐾"); nav.back() }
    // Shared by the first request button and the resend button; the number is trimmed before
    // sending, and a successful request also clears any code typed for the earlier request.
    val requestCode = { send { otp = Api.authOtp(mobile.trim()); code = "" } }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).imePadding().verticalScroll(rememberScrollState())) {
        SubPageBar("ورود / ثبت‌نام", "", { nav.back() })
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text("🐾", fontSize = 56.sp)
            Text("به پت‌تاپ خوش آمدید", style = MaterialTheme.typography.headlineSmall)
            Text("دیدگاه بنویسید، امتیاز جمع کنید و سؤال بپرسید.", color = LocalExtra.current.muted,
                style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Pill("کد پیامکی", !byPass, emoji = "📱") { byPass = false; err = "" }
                Pill("رمز عبور", byPass, emoji = "🔑") { byPass = true; err = "" }
            }
            if (!byPass) {
                // Editing the number drops a code already asked for, so a code is never sent with
                // another number.
                AppField(mobile, { mobile = it.take(14); otp = null }, "شماره موبایل (۰۹…)", singleLine = true)
                val o = otp
                // A null otp means no code has been requested for the current number yet.
                if (o == null) {
                    // Only a non-blank number is checked here; any format error has to come back
                    // from the server through the error text.
                    GradientButton("دریافت کد تأیید", loading = busy, enabled = mobile.isNotBlank(), onClick = requestCode)
                } else {
                    if (o.msg.isNotBlank()) Text(o.msg, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
                    AppField(code, { code = it.take(8) }, "کد تأیید", singleLine = true)
                    // For a new number, the name field and terms checkbox appear, and the login
                    // button stays disabled until both are filled.
                    if (o.isNew) {
                        AppField(name, { name = it.take(60) }, "نام شما", singleLine = true)
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(terms, { terms = it })
                            Text(o.terms.ifBlank { "قوانین و حریم خصوصی را می‌پذیرم." }, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    GradientButton("ورود", loading = busy,
                        enabled = code.isNotBlank() && (!o.isNew || (name.isNotBlank() && terms))) {
                        // The trimmed name and the terms flag are sent on every verify, even for
                        // an existing user, where the name may be empty.
                        send { done(Api.authVerify(mobile.trim(), code.trim(), name.trim(), terms)) }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Resend stays disabled while the countdown is above zero or a request is
                        // running, so two overlapping code requests can't be started from here.
                        TextButton(onClick = requestCode, enabled = wait == 0 && !busy) {
                            Text(if (wait > 0) "ارسال دوباره تا ${fa(wait)} ثانیه" else "ارسال دوباره کد")
                        }
                        // Clearing otp returns to number entry, and the countdown effect then
                        // resets the wait to zero.
                        TextButton(onClick = { otp = null; code = ""; err = "" }) { Text("تغییر شماره") }
                    }
                }
            } else {
                // The id is trimmed before sending but the password is sent exactly as typed, so a
                // password made only of spaces still enables the button.
                AppField(id, { id = it.take(60) }, "موبایل یا نام کاربری", singleLine = true)
                OutlinedTextField(pass, { pass = it.take(100) }, Modifier.fillMaxWidth(),
                    placeholder = { Text("رمز عبور", color = LocalExtra.current.muted) }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    shape = RoundedCornerShape(18.dp))
                GradientButton("ورود", loading = busy, enabled = id.isNotBlank() && pass.isNotEmpty()) {
                    send { done(Api.authLogin(id.trim(), pass)) }
                }
            }
            // Both modes share this one error line; switching modes with the pills clears it.
            if (err.isNotBlank()) Text(err, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center)
        }
    }
}
