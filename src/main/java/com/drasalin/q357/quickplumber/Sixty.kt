/*
 * Screen that computes a cut length from one center-to-center measurement in feet, inches and a
 * fraction, less a take-off in inches and a fraction. onCreate must run first, because it assigns
 * the seven lateinit EditText fields that the focus chain, clearEditTextFields and calculate all
 * read. On each click, calculate parses the fields, with blank or unparseable text counted as 0.0,
 * scales the length by a fixed multiplier, subtracts twice the take-off and shows the text built
 * by Extensions. The clear button empties every field and then resets the result text.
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

class Sixty : AppCompatActivity() {

    private val TAG = "QQQSixtyQQQ"

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, Sixty::class.java)
        }
    }

    /**
     * Assigned only in onCreate; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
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
        setContentView(R.layout.activity_sixty)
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

        // The Next key moves focus from the center-to-center fields into the take-off; toff_fd,
        // the last field, has no listener.
        setupFocusTraversal(c2c_feet, c2c_inch)
        setupFocusTraversal(c2c_inch, c2c_fn)
        setupFocusTraversal(c2c_fn, c2c_fd)
        setupFocusTraversal(c2c_fd, toff_inch)
        setupFocusTraversal(toff_inch, toff_fn)
        setupFocusTraversal(toff_fn, toff_fd)

        findViewById<Button>(R.id.button2clearSixty).setOnClickListener {
            clearEditTextFields()
            setTextViewToDefault()
        }

        findViewById<Button>(R.id.calculateButtonSixty).setOnClickListener {
            calculate()
        }
    }

    /**
     * Handles only IME_ACTION_NEXT and returns false for every other action, so the default editor
     * handling still applies.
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
     * Clears the fields only; the click handler calls setTextViewToDefault right after this to
     * reset the result.
     */
    private fun clearEditTextFields() {
        Log.d(TAG, "Clearing all input fields")
        listOf(c2c_feet, c2c_inch, c2c_fn, c2c_fd, toff_inch, toff_fn, toff_fd).forEach { it.text.clear() }
    }

    private fun setTextViewToDefault() {
        Log.d(TAG, "Setting result text to default")
        findViewById<TextView>(R.id.resultTextViewSixty).text = "0 ft 0 in"
    }

    private fun calculate() {
        Log.d(TAG, "Calculating result")

        val feet = c2c_feet.text.toString().toDoubleOrNull() ?: 0.0
        val inch = c2c_inch.text.toString().toDoubleOrNull() ?: 0.0
        val numerator = c2c_fn.text.toString().toDoubleOrNull() ?: 0.0
        val denominator = c2c_fd.text.toString().toDoubleOrNull() ?: 0.0
        val takeOffInch = toff_inch.text.toString().toDoubleOrNull() ?: 0.0
        val takeOffNumerator = toff_fn.text.toString().toDoubleOrNull() ?: 0.0
        val takeOffDenominator = toff_fd.text.toString().toDoubleOrNull() ?: 0.0

        // The fraction in the length below is used only when the numerator is positive and the
        // denominator is nonzero, so 2 ft 6 in with 0/8 gives 2.5 ft.
        Log.d(TAG, "Doing the math")

        // Calculating fraction part
        val c2cValue = feet + inch / 12.0 + if(denominator == 0.0 || !(numerator > 0.0)) 0.0 else numerator / denominator / 12

        // Applying constant multiplier and the correct subtraction
        val result = (c2cValue * 1.155).let {
            // This branch needs only a positive numerator; with a zero denominator its fraction
            // becomes 0.0, so it subtracts the same amount as the other branch. Example: 2.5 ft ×
            // 1.155 = 2.8875 ft, and a 1 in take-off leaves 2.8875 − 2/12 ≈ 2.7208 ft.
            if (takeOffNumerator > 0) {
                Log.d(TAG, "Whole TakeOff")
                it - (takeOffInch / 12.0 + if(takeOffDenominator == 0.0)  0.0 else takeOffNumerator / takeOffDenominator / 12.0)*2
            } else {
                Log.d(TAG, "Part TakeOff")
                // Reached for a blank, zero or negative numerator, so only whole inches are
                // subtracted twice; a take-off larger than the scaled length gives a negative
                // value that is passed on unchanged.
                it - ((takeOffInch / 12.0)*2)
            }
        }

        // Converting the result to a fraction using the logic in Extensions.
        val resultText = Extensions().calculateFractionString(result)

        // Printing result in mixed fraction format
        Log.d(TAG, "Result to display: $resultText")
        // This is the same view that setTextViewToDefault resets.
        findViewById<TextView>(R.id.resultTextViewSixty).text = resultText
    }
}
