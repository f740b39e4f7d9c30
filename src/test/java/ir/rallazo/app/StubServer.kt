package ir.rallazo.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.stub.ApiStub
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.rules.ExternalResource

/** Starts the API stand-in of stubs/ on this machine for one test and points the app at it. */
class StubServer : ExternalResource() {
    lateinit var stub: ApiStub
    private val out = ByteArrayOutputStream()
    private val console = System.out

    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        // The stand-in prints sign-in codes on its console, as the SMS service would send them.
        System.setOut(PrintStream(TeeStream(console, out), true))
        stub = ApiStub.start(0)
        System.setProperty("rallazo.api", stub.url())
        Store.init(ctx)
        Api.init(ctx)
    }

    override fun after() {
        stub.stop()
        System.setOut(console)
    }

    /** The last sign-in code the server printed for [mobile]. */
    fun otp(mobile: String): String =
        Regex("OTP for $mobile: (\\d+)").findAll(out.toString()).last().groupValues[1]

    private class TeeStream(val a: java.io.OutputStream, val b: java.io.OutputStream) : java.io.OutputStream() {
        override fun write(x: Int) { a.write(x); b.write(x) }
        override fun write(x: ByteArray, off: Int, len: Int) { a.write(x, off, len); b.write(x, off, len) }
    }
}
