package host

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import gateway.GatewayServer
import keystore.AndroidKeyStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import storage.LocalStore
import vector.ImageVector
import worker.bayar.digital.MainActivity

/**
 * The host's part of a run (not a test; `mvn test -Dtest=AppHost`): installs the key store
 * stand-in, starts the gateway stand-in on 127.0.0.1 and points the app's setting at it, then
 * Robolectric starts the Application and the launcher activity; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        AndroidKeyStoreProvider.install()
        val server = GatewayServer(Integer.getInteger("gateway.port", 0), "dev-api-key").apply { start() }
        LocalStore.putString("gateway_base_url", server.baseUrl())
        println("Gateway stand-in at ${server.baseUrl()}")
        show(Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView, "")
        server.stop()
    }

    private fun show(view: View, indent: String) {
        when (view) {
            is Button -> println("$indent[${view.text}]")
            is TextView -> println("$indent${view.text}")
            is ImageView -> println("$indent(icon ${(view.tag as? ImageVector)?.name})")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
