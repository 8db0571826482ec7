/*
 * Computes the travel length of a 22.5° offset from a center-to-center measurement (feet, inches
 * and a fraction), subtracts twice a take-off (inches and a fraction), and shows the result in a
 * text view. onCreate binds the seven input fields, chains their keyboard Next actions in entry
 * order, and wires the clear and calculate buttons. Every later method relies on the lateinit
 * fields that onCreate assigns.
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

class TwentyTwo : AppCompatActivity() {

    private val TAG = "QQQTwentyTwoQQQ"

    private lateinit var c2c_feet: EditText
    private lateinit var c2c_inch: EditText
    private lateinit var c2c_fn: EditText
    private lateinit var c2c_fd: EditText
    private lateinit var toff_inch: EditText
    private lateinit var toff_fn: EditText
    private lateinit var toff_fd: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_twentytwo)
        // Pads the root view by the system bar insets so that edge-to-edge content is not drawn
        // under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        Log.d(TAG, "onCreate: Initializing views")

        c2c_feet = findViewById(R.id.feetEditText)
        c2c_inch = findViewById(R.id.inchesEditText)
        c2c_fn = findViewById(R.id.numeratorEditText)
        c2c_fd = findViewById(R.id.denominatorEditText)

        toff_inch = findViewById(R.id.inchesEditTextTO)
        toff_fn = findViewById(R.id.numeratorEditTextTO)
        toff_fd = findViewById(R.id.denominatorEditTextTO)

        Log.d(TAG, "Setting up focus traversal for input fields")
        // The chain runs feet, inches, numerator, denominator, then into the three take-off
        // fields.
        setupFocusTraversal(c2c_feet, c2c_inch)
        setupFocusTraversal(c2c_inch, c2c_fn)
        setupFocusTraversal(c2c_fn, c2c_fd)
        setupFocusTraversal(c2c_fd, toff_inch)
        setupFocusTraversal(toff_inch, toff_fn)
        setupFocusTraversal(toff_fn, toff_fd)

        findViewById<Button>(R.id.button2clearTT).setOnClickListener {
            clearEditTextFields()
            setTextViewToDefault()
        }

        findViewById<Button>(R.id.calculateButtonTT).setOnClickListener {
            calculate()
        }
    }

    private fun setupFocusTraversal(current: EditText, next: EditText) {
        // Consumes only IME_ACTION_NEXT; returning false for other actions leaves them to the
        // default handling.
        current.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                next.requestFocus()
                true
            } else {
                false
            }
        }
    }

    private fun clearEditTextFields() {
        Log.d(TAG, "Clearing all input fields")
        // Clears only the inputs; the clear button resets the result text separately.
        listOf(c2c_feet, c2c_inch, c2c_fn, c2c_fd, toff_inch, toff_fn, toff_fd).forEach {
            it.text.clear()
        }
    }

    private fun setTextViewToDefault() {
        Log.d(TAG, "Setting result text to default")
        findViewById<TextView>(R.id.resultTextViewTT).text = "0 ft 0 in"
    }

    private fun calculate() {
        Log.d(TAG, "Calculating result")

        // Blank or non-numeric text becomes 0.0, so a calculation never fails on input.
        val c2c_feet = c2c_feet.text.toString().toDoubleOrNull() ?: 0.0
        val c2c_inch = c2c_inch.text.toString().toDoubleOrNull() ?: 0.0
        val c2c_fn = c2c_fn.text.toString().toDoubleOrNull() ?: 0.0
        val c2c_fd = c2c_fd.text.toString().toDoubleOrNull() ?: 0.0

        val toff_inch = toff_inch.text.toString().toDoubleOrNull() ?: 0.0
        val toff_fn = toff_fn.text.toString().toDoubleOrNull() ?: 0.0
        val toff_fd = toff_fd.text.toString().toDoubleOrNull() ?: 0.0

        Log.d(TAG, "Doing the math")
        // 2.613 is the travel multiplier for a 22.5° offset
        var final = (c2c_feet + (c2c_inch / 12) + (if (c2c_fd != 0.0 && c2c_fn > 0.0) c2c_fn / c2c_fd / 12 else 0.0)) * 2.613

        // A fraction with a zero denominator is skipped. A take-off of 1 in 1/2 subtracts 2 ×
        // 1.5/12 = 0.25 ft, leaving 3.6695 ft in the example above.
        if (toff_fn > 0.0){
            Log.d(TAG, "Whole TakeOff")
            final -= 2 * ((toff_inch / 12) + (if (toff_fd != 0.0) toff_fn / toff_fd / 12 else 0.0))
        }else{
            Log.d(TAG, "Part TakeOff")
            final -= 2 * (toff_inch / 12)
        }

        // final is in feet and goes negative if twice the take-off exceeds the travel.
        val fraction = Extensions().calculateFractionString(final)

        Log.d(TAG, "Result to display: $fraction")
        findViewById<TextView>(R.id.resultTextViewTT).text = fraction
    }

    companion object {
        /**
         * Builds an explicit intent for this activity; the caller must start it.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, TwentyTwo::class.java)
        }
    }
}
