package ir.rallazo.app

import com.google.gson.JsonObject
import ir.rallazo.stub.ApiStub

/**
 * Has the stand-in announce version [latest] in its update record (seed.json's config.update, which its
 * `config` and `push` answers carry), as the site does once a new version is out. The stand-in has no
 * call that changes it, so its loaded seed is changed in place.
 */
fun StubServer.announceUpdate(latest: Int, force: Boolean = false) {
    val site = ApiStub::class.java.getDeclaredField("site").apply { isAccessible = true }.get(stub)
    val config = site.javaClass.getDeclaredField("config").apply { isAccessible = true }.get(site) as JsonObject
    config.getAsJsonObject("update").apply {
        addProperty("latest", latest); addProperty("latest_name", "2.1.0")
        addProperty("available", true); addProperty("force", force)
        addProperty("notes", "امکانات تازه")
    }
}
