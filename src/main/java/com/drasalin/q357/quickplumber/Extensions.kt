/*
 * Formats a length given in feet as a feet, inches and eighths string, and shows toast messages.
 */
package com.drasalin.q357.quickplumber

import android.content.Context
import android.widget.Toast

class Extensions {

    fun calculateFractionString(ans: Double): String {
        val sign = if (ans < 0) "-" else "" // a negative result: its size, with the sign in front
        val wholeFeet = Math.abs(ans).toInt()
        val inches = (Math.abs(ans) - wholeFeet) * 12
        val wholeInches = inches.toInt()
        val fraction = inches - wholeInches
        // Rounds the leftover inch fraction to eighths, using thresholds near the midpoints: below
        // 0.06 no fraction is shown, and 0.81 or more gives 7/8. Example: 2.3 ft gives 2 ft and
        // 3.6 in, a fraction of about 0.6, so the result is "2 ft 3 in 5/8".
        val fractionString = when {
            fraction >= 0.81 -> "7/8"
            fraction >= 0.68 -> "3/4"
            fraction >= 0.56 -> "5/8"
            fraction >= 0.44 -> "1/2"
            fraction >= 0.31 -> "3/8"
            fraction >= 0.18 -> "1/4"
            fraction >= 0.06 -> "1/8"
            else -> ""
        }
        // trimEnd drops the trailing space when there is no fraction.
        return "$sign$wholeFeet ft $wholeInches in $fractionString".trimEnd()
    }

    fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, message, duration).show()
    }

    fun outsideCalculate(ans: Double): Double {
        return 0.0
    }
}
