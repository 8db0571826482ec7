/*
 * Checks three things: the manifest's launcher intent resolves to HomeActivity; the home screen
 * built from that intent shows all seven calculator buttons with their labels; and the
 * Add/Subtract and 45 Offset buttons start their calculators directly, with no billing step.
 */
package com.drasalin.q357.quickplumber

import android.app.Activity
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun launcherShowsSevenButtonsAndOpensTheFreeCalculators() {
        val application = RuntimeEnvironment.getApplication()
        // The launch intent comes from the package manager, as a home launcher would get it, so a
        // wrong launcher entry in the manifest fails here.
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()

        val labels = mapOf(
            R.id.buttonAddSubtract to "Add/Subtract", R.id.button45Offset to "45 Offset",
            R.id.button45RollingOffset to "45 Rolling Offset", R.id.button22_5Offset to "22.5 Offset",
            R.id.button22_5RollingOffset to "22.5 Rolling Offset", R.id.button60Offset to "60 Offset",
            R.id.button60RollingOffset to "60 Rolling Offset"
        )
        labels.forEach { (id, label) -> assertEquals(label, home.findViewById<Button>(id).text.toString()) }

        assertOpens(home, R.id.buttonAddSubtract, AddSub::class.java)
        assertOpens(home, R.id.button45Offset, FortyFive::class.java)
    }

    private fun assertOpens(home: Activity, buttonId: Int, calculator: Class<out Activity>) {
        home.findViewById<Button>(buttonId).performClick()
        // nextStartedActivity removes the intent it returns, so each call checks only the activity
        // started by its own click.
        assertEquals(calculator.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
