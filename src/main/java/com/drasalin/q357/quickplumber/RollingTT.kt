/*
 * Screen that computes a rolling offset cut length from two center-to-center legs, each entered as
 * feet, inches and a fraction, less a take-off given in inches and a fraction. onCreate links the
 * eleven EditText fields into a Next-key chain and attaches the calculate and clear buttons. The
 * calculate click parses every field, with blank or unparseable text counted as 0.0, and passes
 * the eleven numbers to calculate. calculate joins the two legs as a right-triangle hypotenuse in
 * feet, scales it, subtracts twice the take-off and shows the text built by Extensions. The clear
 * button empties the same eleven fields and resets the result text.
 */
package com.drasalin.q357.quickplumber

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.sqrt

class RollingTT : AppCompatActivity() {

    private val TAG = "QQQRollingTTQQQ"

    companion object {
        /**
         * Builds an explicit Intent that launches this screen from any Context.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, RollingTT::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_rolling_tt)

        // Edge-to-edge drawing puts content behind the system bars, so the root is padded by their
        // insets; the insets are returned, not consumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val c2c_feet = findViewById<EditText>(R.id.feetEditText)
        val c2c_inch = findViewById<EditText>(R.id.inchesEditText)
        val c2c_fn = findViewById<EditText>(R.id.numeratorEditText)
        val c2c_fd = findViewById<EditText>(R.id.denominatorEditText)
        val c2c_feet_b = findViewById<EditText>(R.id.feetBEditText)
        val c2c_inch_b = findViewById<EditText>(R.id.inchesBEditText)
        val c2c_fn_b = findViewById<EditText>(R.id.numeratorBEditText)
        val c2c_fd_b = findViewById<EditText>(R.id.denominatorBEditText)
        val toff_inch = findViewById<EditText>(R.id.inchesEditTextTO)
        val toff_fn = findViewById<EditText>(R.id.numeratorEditTextTO)
        val toff_fd = findViewById<EditText>(R.id.denominatorEditTextTO)

        Log.d(TAG, "Variables initialized")

        // Each call lets the Next key move focus down the chain, from leg A through leg B into the
        // take-off; toff_fd gets no listener, so its editor action gets the default handling.
        setupFocusTraversal(c2c_feet, c2c_inch)
        setupFocusTraversal(c2c_inch, c2c_fn)
        setupFocusTraversal(c2c_fn, c2c_fd)
        setupFocusTraversal(c2c_fd, c2c_feet_b)
        setupFocusTraversal(c2c_feet_b, c2c_inch_b)
        setupFocusTraversal(c2c_inch_b, c2c_fn_b)
        setupFocusTraversal(c2c_fn_b, c2c_fd_b)
        setupFocusTraversal(c2c_fd_b, toff_inch)
        setupFocusTraversal(toff_inch, toff_fn)
        setupFocusTraversal(toff_fn, toff_fd)

        findViewById<Button>(R.id.calculateButtonRollingTT).setOnClickListener {
            // Use elvis to add 0.0 if the number cannot be parsed for blank text fields.
            val a_feet = c2c_feet.text.toString().toDoubleOrNull() ?: 0.0
            val a_inch = c2c_inch.text.toString().toDoubleOrNull() ?: 0.0
            val a_fn = c2c_fn.text.toString().toDoubleOrNull() ?: 0.0
            val a_fd = c2c_fd.text.toString().toDoubleOrNull() ?: 0.0

            val b_feet = c2c_feet_b.text.toString().toDoubleOrNull() ?: 0.0
            val b_inch = c2c_inch_b.text.toString().toDoubleOrNull() ?: 0.0
            val b_fn = c2c_fn_b.text.toString().toDoubleOrNull() ?: 0.0
            val b_fd = c2c_fd_b.text.toString().toDoubleOrNull() ?: 0.0

            // These vals shadow the EditText locals of the same names, but only inside this
            // lambda.
            val toff_inch = toff_inch.text.toString().toDoubleOrNull() ?: 0.0
            val toff_fn = toff_fn.text.toString().toDoubleOrNull() ?: 0.0
            val toff_fd = toff_fd.text.toString().toDoubleOrNull() ?: 0.0

            calculate(a_feet, a_inch, a_fn, a_fd,
                b_feet, b_inch, b_fn, b_fd,
                toff_inch, toff_fn, toff_fd)
        }

        findViewById<Button>(R.id.button2clear).setOnClickListener {
            clearEditTextFields()
        }
    }

    /**
     * Moves focus and reports the action handled only for IME_ACTION_NEXT; any other action
     * returns false so the default handling still runs.
     */
    private fun setupFocusTraversal(current: EditText, next: EditText) {
        current.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                next.requestFocus()
                true
            } else {
                false
            }
        }
    }

    /**
     * All lengths are in feet, because every inch value is divided by 12.0 before it is combined.
     */
    private fun calculate(a_feet: Double, a_inch: Double, a_fn: Double, a_fd: Double,
                          b_feet: Double, b_inch: Double, b_fn: Double, b_fd: Double,
                          toff_inch: Double, toff_fn: Double, toff_fd: Double) {
        Log.d(TAG, "Calculating result")

        // A zero denominator drops the fraction and so avoids dividing by zero; with a nonzero
        // denominator the fraction is added even when it is negative. Example: 1 ft 6 in 1/2 gives
        // 1 + 0.5 + 0.041667 = 1.541667 ft.
        val a_length = a_feet + a_inch / 12.0 + if (a_fd == 0.0) 0.0 else a_fn / a_fd / 12.0
        val b_length = b_feet + b_inch / 12.0 + if (b_fd == 0.0) 0.0 else b_fn / b_fd / 12.0

        // Travel multiplier for 22.5 degree fittings
        val c2c_result = sqrt(a_length * a_length + b_length * b_length) * 2.613

        // Subtract the take off calculation
        val toff_result = if (toff_fn > 0 && toff_fd != 0.0) {
            Log.d(TAG, "Whole TakeOff")
            // This branch needs both a positive numerator and a nonzero denominator. Example: legs
            // of 3 ft and 4 ft give 5 × 2.613 = 13.065 ft, and a take-off of 1 1/2 in removes 2 ×
            // 0.125 = 0.25, leaving 12.815 ft.
            c2c_result - (2 * (toff_inch / 12.0 + toff_fn / toff_fd / 12.0))
        } else {
            Log.d(TAG, "Part TakeOff")
            // Reached when the numerator is zero or less or the denominator is zero, so only whole
            // inches are subtracted twice; a result below zero is passed on unchanged.
            c2c_result - (toff_inch / 12.0 * 2)
        }

        // Convert the result to a fraction string and update the UI
        val resultText = Extensions().calculateFractionString(toff_result)

        findViewById<TextView>(R.id.resultTextViewRollingTT).text = resultText
    }

    /**
     * Looks the fields up again by id instead of reusing the onCreate locals, so the id list must
     * stay in step with the eleven fields wired there.
     */
    private fun clearEditTextFields() {
        Log.d(TAG, "Clearing input fields")
        val editTextIds = listOf(
            R.id.feetEditText, R.id.inchesEditText, R.id.numeratorEditText, R.id.denominatorEditText,
            R.id.feetBEditText, R.id.inchesBEditText, R.id.numeratorBEditText, R.id.denominatorBEditText,
            R.id.inchesEditTextTO, R.id.numeratorEditTextTO, R.id.denominatorEditTextTO
        )
        for (id in editTextIds) {
            findViewById<EditText>(id).text.clear()
        }
        findViewById<TextView>(R.id.resultTextViewRollingTT).text = "0 ft 0 in"
    }
}
