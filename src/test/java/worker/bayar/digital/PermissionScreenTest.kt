package worker.bayar.digital

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vector.ImageVector
import worker.bayar.digital.notification.PaymentNotificationListener

@RunWith(RobolectricTestRunner::class)
class PermissionScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val screen = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun views(view: View = screen.get().window.decorView): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private val buttons get() = views().filterIsInstance<Button>()
    private val texts get() = views().filter { it is TextView && it !is Button }.map { (it as TextView).text.toString() }
    private val icons get() = views().filterIsInstance<ImageView>().map { (it.tag as ImageVector).name }

    @Test
    fun nothingGrantedShowsThreeRowsAndTheNavigationBar() {
        assertEquals(listOf("Izinkan", "Izinkan", "Izinkan"), buttons.map { it.text.toString() })
        assertTrue(texts.containsAll(listOf("Notifikasi", "Akses notifikasi", "Optimasi baterai", "Beranda", "Izin", "Riwayat")))
        assertTrue(texts.contains(app.getString(R.string.permission_battery_description)))
        assertEquals(listOf("Outlined.Notifications", "Outlined.Listener", "Outlined.Battery", "Outlined.Home", "Filled.Default",
            "AutoMirrored.Outlined.ListAlt"), icons)
    }

    @Test
    fun buttonsAskForThePermissionOrOpenTheirSettings() {
        buttons[0].performClick()
        assertTrue(shadowOf(screen.get()).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
        buttons[1].performClick()
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).nextStartedActivity.action)
        buttons[2].performClick()
        val battery = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS" to "package:worker.bayar.digital", battery.action to battery.dataString)
        // With no activity for the request nor the app's details, the battery optimisation list opens.
        shadowOf(app).checkActivities(true)
        val list = Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
        shadowOf(app.packageManager).addResolveInfoForIntent(list, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "settings" } })
        buttons[2].performClick()
        assertEquals(list.action, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun grantingAllAndResumingShowsGrantedRowsAndRunsTheCallbackOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(NotificationManager::class.java))
            .setNotificationListenerAccessGranted(ComponentName(app, PaymentNotificationListener::class.java), true)
        assertEquals(0, ShadowToast.shownToastCount())
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        screen.pause().resume()
        assertEquals(emptyList<Button>(), buttons)
        assertEquals(List(3) { "Filled.CheckCircle" }, icons.take(3))
        assertEquals("Semua izin aktif", ShadowToast.getTextOfLatestToast())
        screen.pause().resume()
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
