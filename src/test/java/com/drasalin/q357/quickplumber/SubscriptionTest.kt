package com.drasalin.q357.quickplumber

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.widget.Button
import com.android.billingclient.api.ProxyBillingActivity
import com.android.vending.billing.PlayBillingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** The five subscription buttons, through HomeActivity and the real billing client talking to Play's stand-in. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    private val application = RuntimeEnvironment.getApplication()

    @Test
    fun subscribedEachButtonOpensItsCalculator() {
        // The purchase is recorded before home opens, so Play already reports the subscription as
        // owned whenever the app asks.
        PlayBillingService.install(application, listOf("1qpasub")).recordPurchase("1qpasub")
        val home = openHome()
        mapOf(
            R.id.button45RollingOffset to RollingFortyFive::class.java, R.id.button22_5Offset to TwentyTwo::class.java,
            R.id.button22_5RollingOffset to RollingTT::class.java, R.id.button60Offset to Sixty::class.java,
            R.id.button60RollingOffset to RollingSixty::class.java
        ).forEach { (button, calculator) ->
            assertEquals(calculator.name, tap(home, button).component!!.className)
        }
    }

    @Test
    fun notSubscribedStartsPlaysPurchaseFlowAndAcknowledgesTheCompletedPurchase() {
        val play = PlayBillingService.install(application, listOf("1qpasub"))
        val home = openHome()
        val purchaseFlow = tap(home, R.id.button60Offset)
        assertEquals(ProxyBillingActivity::class.java.name, purchaseFlow.component!!.className)
        val buyIntent = purchaseFlow.getParcelableExtra<PendingIntent>("BUY_INTENT")!!
        assertEquals("1qpasub", shadowOf(buyIntent).savedIntent.getStringExtra("sku"))
        // tap has already taken the purchase flow's intent, so this shows nothing else, such as
        // the calculator, was started.
        assertNull(shadowOf(home).nextStartedActivity)

        val proxy = Robolectric.buildActivity(ProxyBillingActivity::class.java, purchaseFlow).create().get()
        val request = shadowOf(proxy).lastIntentSenderRequest
        assertEquals(buyIntent.intentSender, request.intentSender)
        shadowOf(proxy).callOnActivityResult(request.requestCode, Activity.RESULT_OK, play.recordPurchase("1qpasub"))
        waitFor { play.isAcknowledged("1qpasub") }
    }

    @Test
    fun withoutPlayTheErrorIsLoggedAndNothingOpens() {
        // No service is installed in this test, so the billing client has nothing to bind to.
        val home = openHome()
        home.findViewById<Button>(R.id.button45RollingOffset).performClick()
        waitFor { ShadowLog.getLogsForTag("QQQHomeActivityQQQ").any { it.msg.startsWith("Error querying purchases") } }
        assertNull(shadowOf(home).nextStartedActivity)
    }

    private fun openHome(): Activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /** Taps [button] and returns the activity that HomeActivity starts once Play has answered. */
    private fun tap(home: Activity, button: Int): Intent {
        home.findViewById<Button>(button).performClick()
        // peek leaves the intent queued, so the nextStartedActivity call that follows can take it
        // and return it.
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        return shadowOf(home).nextStartedActivity
    }

    /** Runs the main looper, where the billing client posts its answers, until [done] or ten seconds. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Fails the test instead of hanging once ten seconds pass with done still false.
            assertTrue("timed out", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }
}
