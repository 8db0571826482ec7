/*
 * Drives each calculator activity as a user would under Robolectric: open builds it from its own
 * createIntent, calculate types text into every listed field and taps the calculate button, and
 * shown reads a view back as text. Each test runs several calculations on one screen, so every
 * case types all of its fields, with empty strings where nothing is meant; otherwise text from the
 * previous case would stay in place. assertNextAndClear runs last in each test, after the
 * calculations, and checks the keyboard's Next chain and the text the Clear button leaves.
 */
package com.drasalin.q357.quickplumber

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each calculator screen through its activity and layout; expected values worked out from the formulas. */
@RunWith(RobolectricTestRunner::class)
class CalculatorsTest {

    /**
     * Fields of the first length in the order calculate types them: feet, inches, then the
     * fraction's numerator and denominator. The Add/Subtract screen also uses them for its first
     * operand.
     */
    private val c2c = listOf(R.id.feetEditText, R.id.inchesEditText, R.id.numeratorEditText, R.id.denominatorEditText)
    /**
     * Second length of the rolling offsets, in the same order. The rolling tests combine it with
     * the first as the two legs of a right triangle, as their sqrt comments show.
     */
    private val offsetB = listOf(R.id.feetBEditText, R.id.inchesBEditText, R.id.numeratorBEditText, R.id.denominatorBEditText)
    /**
     * Take-off has no feet field, so it takes three values: inches, numerator and denominator.
     * Each offset calculation subtracts it twice.
     */
    private val takeOff = listOf(R.id.inchesEditTextTO, R.id.numeratorEditTextTO, R.id.denominatorEditTextTO)

    @Test
    fun addSubtractAddsBySubtractsAndRoundsToSixteenths() {
        val screen = open(AddSub::createIntent, AddSub::class.java)
        val fields = c2c + listOf(R.id.feetEditText2, R.id.inchesEditText2, R.id.numeratorEditText2, R.id.denominatorEditText2)
        // 1 ft 2 3/4 in + 2 ft 3 1/2 in, + being the default
        calculate(screen, fields, listOf("1", "2", "3", "4", "2", "3", "1", "2"), R.id.calculateButtonaddsub)
        // Here the fraction comes before the unit: 2 3/4 in + 3 1/2 in = 6 1/4 in.
        assertEquals("3 ft 6 1/4 in", shown(screen, R.id.addsubresultTextView))
        // 5 ft 3 in - 2 ft 8 1/2 in
        screen.findViewById<Button>(R.id.sub).performClick()
        // Empty numerator and denominator count as no fraction, and the operator chosen with sub
        // holds for this calculation: 63 in - 32.5 in = 30.5 in.
        calculate(screen, fields, listOf("5", "3", "", "", "2", "8", "1", "2"), R.id.calculateButtonaddsub)
        assertEquals("2 ft 6 1/2 in", shown(screen, R.id.addsubresultTextView))
        // 3 ft 5 3/16 in + 1 ft
        screen.findViewById<Button>(R.id.add).performClick()
        calculate(screen, fields, listOf("3", "5", "3", "16", "1", "", "", ""), R.id.calculateButtonaddsub)
        // A sixteenth typed in is shown unchanged, as 3/16.
        assertEquals("4 ft 5 3/16 in", shown(screen, R.id.addsubresultTextView))
        // 1 ft - 2 ft 3 1/2 in: a negative result keeps its size
        screen.findViewById<Button>(R.id.sub).performClick()
        calculate(screen, fields, listOf("1", "", "", "", "2", "3", "1", "2"), R.id.calculateButtonaddsub)
        // Only the feet carry the minus sign: -15.5 in is shown as -1 ft 3 1/2 in.
        assertEquals("-1 ft 3 1/2 in", shown(screen, R.id.addsubresultTextView))
        // Add/Subtract resets to a bare 0 in, not to the offset screens' 0 ft 0 in.
        assertNextAndClear(screen, fields, R.id.button2clearaddsub, R.id.addsubresultTextView, "0 in")
    }

    @Test
    fun fortyFiveOffsetCountsEmptyFieldsAndZeroDenominatorsAsNothing() {
        val screen = open(FortyFive::createIntent, FortyFive::class.java)
        // (2 ft 6 1/2 in x 1.414) - 2 x 1 1/4 in = 3.3856 ft
        calculate(screen, c2c + takeOff, listOf("2", "6", "1", "2", "1", "1", "4"), R.id.calculateButtonFF2)
        // Offset results put the fraction after "in" and round to the nearest eighth: 40.627 in is
        // 3 ft 4.627 in, and 0.627 x 8 = 5.02, so 5/8.
        assertEquals("3 ft 4 in 5/8", shown(screen, R.id.resultTextViewFF))
        // (30 in x 1.414) - 2 x 1 in = 3.3683 ft: the fractions over 0 count as nothing
        calculate(screen, c2c + takeOff, listOf("", "30", "1", "0", "1", "1", "0"), R.id.calculateButtonFF2)
        // 40.42 in leaves 0.42 in, and 0.42 x 8 = 3.36, which rounds down to 3/8.
        assertEquals("3 ft 4 in 3/8", shown(screen, R.id.resultTextViewFF))
        // 5 in x 1.414 = 7.07 in; 17 in x 1.414 = 24.038 in; (1 in x 1.414) - 2 x 1 in = -0.586 in
        calculate(screen, c2c + takeOff, listOf("", "5", "", "", "", "", ""), R.id.calculateButtonFF2)
        // 0.07 x 8 = 0.56 rounds up to 1/8, and zero feet are still shown as 0 ft.
        assertEquals("0 ft 7 in 1/8", shown(screen, R.id.resultTextViewFF))
        calculate(screen, c2c + takeOff, listOf("", "17", "", "", "", "", ""), R.id.calculateButtonFF2)
        // 0.038 x 8 = 0.3 rounds to nothing, so the fraction is left off entirely.
        assertEquals("2 ft 0 in", shown(screen, R.id.resultTextViewFF))
        calculate(screen, c2c + takeOff, listOf("", "1", "", "", "1", "", ""), R.id.calculateButtonFF2)
        // The minus sign stays even when the feet are 0: 0.586 x 8 = 4.69, so 5/8.
        assertEquals("-0 ft 0 in 5/8", shown(screen, R.id.resultTextViewFF))
        assertNextAndClear(screen, c2c + takeOff, R.id.button2clearFF, R.id.resultTextViewFF)
    }

    @Test
    fun twentyTwoOffset() {
        val screen = open(TwentyTwo::createIntent, TwentyTwo::class.java)
        // (1 ft 3 3/4 in x 2.613) - 2 x 2 1/2 in = 3.0129 ft
        calculate(screen, c2c + takeOff, listOf("1", "3", "3", "4", "2", "1", "2"), R.id.calculateButtonTT)
        // 15.75 in x 2.613 - 5 = 36.155 in, which is 3 ft 0.155 in, and 0.155 x 8 = 1.24, so 1/8.
        assertEquals("3 ft 0 in 1/8", shown(screen, R.id.resultTextViewTT))
        assertNextAndClear(screen, c2c + takeOff, R.id.button2clearTT, R.id.resultTextViewTT)
    }

    @Test
    fun sixtyOffset() {
        val screen = open(Sixty::createIntent, Sixty::class.java)
        // (3 ft x 1.155) - 2 x 1 3/8 in = 3.2358 ft
        calculate(screen, c2c + takeOff, listOf("3", "", "", "", "1", "3", "8"), R.id.calculateButtonSixty)
        // 3 ft is 36 in; 41.58 - 2.75 = 38.83 in, and 0.83 x 8 = 6.64 rounds to 7/8.
        assertEquals("3 ft 2 in 7/8", shown(screen, R.id.resultTextViewSixty))
        assertNextAndClear(screen, c2c + takeOff, R.id.button2clearSixty, R.id.resultTextViewSixty)
    }

    @Test
    fun fortyFiveRollingOffset() {
        val screen = open(RollingFortyFive::createIntent, RollingFortyFive::class.java)
        // (sqrt(1.5^2 + 2^2) ft x 1.414) - 2 x 1 1/4 in = 3.3267 ft
        calculate(screen, c2c + offsetB + takeOff, listOf("1", "6", "", "", "2", "", "", "", "1", "1", "4"),
            R.id.calculateButtonRollingFF)
        // The legs make 2.5 ft, or 30 in; 42.42 - 2.5 = 39.92 in, and 0.92 x 8 = 7.36, so 7/8.
        assertEquals("3 ft 3 in 7/8", shown(screen, R.id.resultTextViewRollingFF))
        assertNextAndClear(screen, c2c + offsetB + takeOff, R.id.button2clear, R.id.resultTextViewRollingFF)
    }

    @Test
    fun twentyTwoRollingOffset() {
        val screen = open(RollingTT::createIntent, RollingTT::class.java)
        // (sqrt(1^2 + 1^2) ft x 2.613) - 2 x 2 in = 3.3620 ft
        calculate(screen, c2c + offsetB + takeOff, listOf("1", "", "", "", "1", "", "", "", "2", "", ""),
            R.id.calculateButtonRollingTT)
        // sqrt 2 ft is about 16.97 in; 44.34 - 4 = 40.34 in, and 0.34 x 8 = 2.75 rounds to 3/8.
        assertEquals("3 ft 4 in 3/8", shown(screen, R.id.resultTextViewRollingTT))
        assertNextAndClear(screen, c2c + offsetB + takeOff, R.id.button2clear, R.id.resultTextViewRollingTT)
    }

    @Test
    fun sixtyRollingOffset() {
        val screen = open(RollingSixty::createIntent, RollingSixty::class.java)
        // (sqrt(0.75^2 + 1^2) ft x 1.155) - 2 x 1 1/2 in = 1.1938 ft
        calculate(screen, c2c + offsetB + takeOff, listOf("0", "9", "", "", "1", "", "", "", "1", "1", "2"),
            R.id.calculateButtonrolling_sixty)
        // The legs make 1.25 ft, or 15 in; 17.325 - 3 = 14.325 in, and 0.325 x 8 = 2.6 rounds to
        // 3/8.
        assertEquals("1 ft 2 in 3/8", shown(screen, R.id.resultTextViewrolling_sixty))
        assertNextAndClear(screen, c2c + offsetB + takeOff, R.id.button2clearrolling_sixty, R.id.resultTextViewrolling_sixty)
    }

    /**
     * setup takes the activity through create, start and resume with the screen's own intent, so
     * the test sees it as if it had just been launched.
     */
    private fun <T : Activity> open(createIntent: (Context) -> Intent, screen: Class<T>): T =
        Robolectric.buildActivity(screen, createIntent(RuntimeEnvironment.getApplication())).setup().get()

    private fun calculate(screen: Activity, fields: List<Int>, typed: List<String>, calculateButton: Int) {
        // zip stops at the shorter list, so if fewer values are typed than there are fields, the
        // remaining fields keep their earlier text.
        fields.zip(typed).forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        screen.findViewById<Button>(calculateButton).performClick()
    }

    private fun shown(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Next on the keyboard goes through the fields in order; Clear empties them and resets the result. */
    private fun assertNextAndClear(screen: Activity, fields: List<Int>, clearButton: Int, result: Int, cleared: String = "0 ft 0 in") {
        // Each field except the last is checked: Next from it must move focus to the field that
        // follows it in the list.
        fields.zipWithNext { current, next ->
            screen.findViewById<EditText>(current).onEditorAction(EditorInfo.IME_ACTION_NEXT)
            assertTrue(screen.findViewById<EditText>(next).isFocused)
        }
        screen.findViewById<Button>(clearButton).performClick()
        // Clear must empty every listed field, not only reset the result.
        fields.forEach { assertEquals("", shown(screen, it)) }
        assertEquals(cleared, shown(screen, result))
    }
}
