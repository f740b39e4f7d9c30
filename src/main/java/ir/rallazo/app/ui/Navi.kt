package ir.rallazo.app.ui

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.PushItem
import ir.rallazo.app.data.pushOpened
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** مسیریاب مشترک برای دسترسی به مسیریابی اصلی از هر صفحه. */
class Navi(private val nav: NavHostController) {
    /**
     * launchSingleTop stops a second copy being stacked when the route is already on top.
     */
    fun go(route: String) = nav.navigate(route) { launchSingleTop = true }
    fun back() { nav.popBackStack() }
    /**
     * Each tab keeps its own stack: the back stack is popped to the start destination with its
     * state saved, and the target's saved state is restored.
     */
    fun tab(route: String) = nav.navigate(route) {
        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true; restoreState = true
    }

    fun animal(slug: String) = go(Routes.animal(slug))
    fun breed(slug: String) = go(Routes.breed(slug))
    fun article(slug: String) = go(Routes.article(slug))
    fun ad(code: String) = go(Routes.ad(code))
    fun login() = go(Routes.LOGIN)
    fun home() = tab(Routes.HOME)

    /** مرورگر داخلی؛ [sso] به صورت پرچم در مسیر فرستاده می‌شود. */
    fun web(url: String, sso: Boolean = false, title: String = "") =
        go(Routes.web(url, sso, title))

    /** نگاشت لینک ← صفحه. لینک خارج از سایت در مرورگر داخلی باز می‌شود. */
    fun open(link: String, sso: Boolean = false) {
        go(Links.route(link) ?: Routes.web(link, sso))
    }

    /** باز کردن یک پوش: گزارش «باز شد» به سرور (بی‌انتظار) و رفتن به لینک آن. */
    fun openPush(p: PushItem) {
        CoroutineScope(Dispatchers.IO).launch { Api.pushOpened(p.id) }
        if (p.link.isNotBlank()) open(p.link)
    }
}
