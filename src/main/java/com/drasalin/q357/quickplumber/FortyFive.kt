/*
 * Activity that takes a center-to-center length (feet, inches, fraction) and a takeoff (inches,
 * fraction), converts both to feet, multiplies the length by 1.414 and subtracts two takeoffs.
 * onCreate binds the seven inputs, chains the keyboard Next action through them in entry order,
 * and wires the Clear and Calculate buttons. calculate reads every field fresh on each press, so
 * no state is carried between presses. Extensions().calculateFractionString formats the result.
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

//this is the 45 and Offset Calculator
class FortyFive : AppCompatActivity() {

    private lateinit var c2c_feet: EditText
    private lateinit var c2c_inch: EditText
    private lateinit var c2c_fn: EditText
    private lateinit var c2c_fd: EditText
    private lateinit var toff_inch: EditText
    private lateinit var toff_fn: EditText
    private lateinit var toff_fd: EditText


    private val TAG = "QQQFortyFiveActivityQQQ"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_fourty_five)
        // Edge-to-edge drawing puts content behind the system bars, so the root view is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Initialize views
        Log.d(TAG, "onCreate: Initializing views")
        c2c_feet = findViewById(R.id.feetEditText)
        c2c_inch = findViewById(R.id.inchesEditText)
        c2c_fn  = findViewById(R.id.numeratorEditText)
        c2c_fd = findViewById(R.id.denominatorEditText)
        toff_inch = findViewById(R.id.inchesEditTextTO)
        toff_fn = findViewById(R.id.numeratorEditTextTO)
        toff_fd = findViewById(R.id.denominatorEditTextTO)

        // Set up OnEditorActionListener for each EditText
        Log.d(TAG, "Setting up focus traversal for input fields")
        // Focus moves feet, inches, numerator, denominator, then takeoff inches, numerator,
        // denominator; the last takeoff field gets no listener and keeps its default action.
        setupFocusTraversal(c2c_feet, c2c_inch)
        setupFocusTraversal(c2c_inch, c2c_fn)
        setupFocusTraversal(c2c_fn, c2c_fd)
        setupFocusTraversal(c2c_fd, toff_inch)
        setupFocusTraversal(toff_inch, toff_fn)
        setupFocusTraversal(toff_fn, toff_fd)

        // Set up listeners for buttons
        findViewById<Button>(R.id.button2clearFF).setOnClickListener {
            // Inputs are emptied first, then the result is reset to "0 ft 0 in".
            clearEditTextFields()
            setTextViewToDefault()
        }

        findViewById<Button>(R.id.calculateButtonFF2).setOnClickListener {
            calculate()
        }
    }

    // Function to set up focus traversal
    private fun setupFocusTraversal(current: EditText, next: EditText) {
        // Returning true consumes only IME_ACTION_NEXT; any other action returns false so default
        // handling still runs.
        current.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                next.requestFocus()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    // Function to clear all EditText fields
    private fun clearEditTextFields() {
        Log.d(TAG, "Clearing all input fields")
        listOf(c2c_feet, c2c_inch, c2c_fn, c2c_fd, toff_inch, toff_fn, toff_fd).forEach { it.text.clear() }
    }

    // Function to set TextView to default value
    private fun setTextViewToDefault() {
        Log.d(TAG, "Setting result text to default")
        findViewById<TextView>(R.id.resultTextViewFF).text = "0 ft 0 in"
    }

    // Function to calculate and display the result
    private fun calculate() {
        Log.d(TAG, "Calculating result")
        // Blank or non-numeric text becomes 0.0, so an empty form computes without throwing.
        val valC2C_Feet = c2c_feet.text.toString().toDoubleOrNull() ?: 0.0
        val valC2C_inch = c2c_inch.text.toString().toDoubleOrNull() ?: 0.0
        val valC2C_fn = c2c_fn.text.toString().toDoubleOrNull() ?: 0.0
        val valC2C_fd = c2c_fd.text.toString().toDoubleOrNull() ?: 0.0
        val valToffINCH = toff_inch.text.toString().toDoubleOrNull() ?: 0.0
        val valToffFN = toff_fn.text.toString().toDoubleOrNull() ?: 0.0
        val valToffFD = toff_fd.text.toString().toDoubleOrNull() ?: 0.0



        Log.d(TAG, "Doing the math")
        // The fraction counts only with a nonzero denominator and positive numerator. Example: 2
        // ft, 6 in, 1/2 gives 2 + 0.5 + 0.041667 = 2.541667 ft, times 1.414 = 3.593917 ft.
        val c2cVal = (valC2C_Feet
                + (valC2C_inch / 12.0)
                + (if (valC2C_fd != 0.0 && valC2C_fn > 0.0)
            (valC2C_fn / valC2C_fd) / 12.0
        else 0.0)) * 1.414

        val toffVal: Double
        // With no positive numerator only whole inches count; a zero denominator also drops the
        // fraction. Example: 1 in and 1/2 gives 1/12 + 0.5/12 = 0.125 ft.
        if(valToffFN > 0.0)
        {
            Log.d(TAG, "Whole TakeOff")
            toffVal = (valToffINCH / 12.0) + (if (valToffFD == 0.0) 0.0 else (valToffFN / valToffFD) / 12.0)
        }
        else
        {
            Log.d(TAG, "Part TakeOff")
            toffVal = (valToffINCH / 12.0)
        }
        // Both ends lose one takeoff: 3.593917 - 2 × 0.125 = 3.343917 ft.
        val finalResultDbl = c2cVal - toffVal * 2
        val resultValue = Extensions().calculateFractionString(finalResultDbl)
        Log.d(TAG, "Result to display: $resultValue")
        // Set the result to the TextView
        findViewById<TextView>(R.id.resultTextViewFF).text = resultValue
    }

    companion object {
        /**
         * Callers launch this screen with startActivity on the returned Intent.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, FortyFive::class.java)
        }
    }
}
