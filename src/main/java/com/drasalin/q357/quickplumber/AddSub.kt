/*
 * Adds or subtracts two lengths, each entered as feet, inches and a fraction of an inch, and shows
 * the result rounded to the nearest sixteenth of an inch. On creation the activity binds its eight
 * input fields, chains the keyboard Next action through them and wires the buttons. The plus and
 * minus buttons only set the shared operation field, which doTheMath reads when calculate is
 * pressed to convert both lengths to feet, combine them and format the result. Clear empties every
 * field and resets the result text.
 */
package com.drasalin.q357.quickplumber

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class AddSub : AppCompatActivity() {

    private val TAG = "AddSubActivity"

    private lateinit var feetEditText: EditText
    private lateinit var feetEditText2: EditText
    private lateinit var inchEditText: EditText
    private lateinit var inchEditText2: EditText
    private lateinit var numerator: EditText
    private lateinit var numerator2: EditText
    private lateinit var denominator: EditText
    private lateinit var denominator2: EditText
    /**
     * Selected operation: 1 adds and any other value subtracts; it starts as 1, so calculating
     * before pressing plus or minus adds.
     */
    private var operation : Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_sub)

        val mainLayout = findViewById<View>(R.id.main)
        // Pads the root view by the system bar insets so the content stays clear of the status and
        // navigation bars, and returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        Log.d(TAG, "onCreate: Activity created")

        initializeViews()
        setupFocusTraversal()
        setupButtonListeners()
    }

    private fun initializeViews() {
        numerator = findViewById(R.id.numeratorEditText)
        denominator = findViewById(R.id.denominatorEditText)
        inchEditText = findViewById(R.id.inchesEditText)
        feetEditText = findViewById(R.id.feetEditText)

        feetEditText2 = findViewById(R.id.feetEditText2)
        inchEditText2 = findViewById(R.id.inchesEditText2)
        numerator2 = findViewById(R.id.numeratorEditText2)
        denominator2 = findViewById(R.id.denominatorEditText2)
    }

    private fun setupFocusTraversal() {
        setupFocusTraversalFor(feetEditText, inchEditText)
        setupFocusTraversalFor(inchEditText, numerator)
        setupFocusTraversalFor(numerator, denominator)
        setupFocusTraversalFor(denominator, feetEditText2)
        setupFocusTraversalFor(feetEditText2, inchEditText2)
        setupFocusTraversalFor(inchEditText2, numerator2)
        setupFocusTraversalFor(numerator2, denominator2)
    }

    /**
     * Moves focus to the given field when the keyboard's Next action fires and consumes the event;
     * other actions fall through to default handling. The last field, denominator2, gets no
     * listener.
     */
    private fun setupFocusTraversalFor(current: EditText, next: EditText) {
        current.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                next.requestFocus()
                true
            } else {
                false
            }
        }
    }

    private fun setupButtonListeners() {
        findViewById<Button>(R.id.add).setOnClickListener { plusClicked() }
        findViewById<Button>(R.id.sub).setOnClickListener { subClicked() }
        findViewById<Button>(R.id.calculateButtonaddsub).setOnClickListener { doTheMath() }
        findViewById<Button>(R.id.button2clearaddsub).setOnClickListener {
            clearEditTextFields()
            setTextViewToDefault()
        }
    }

    private fun plusClicked() {
        operation = 1
        Log.d(TAG, "plusClicked: Addition operation selected")
    }

    private fun subClicked() {
        operation = 2
        Log.d(TAG, "subClicked: Subtraction operation selected")
    }

    private fun doTheMath() {
        Log.d(TAG, "doTheMath: Calculating result")
        // Blank or non-numeric fields count as 0.0.
        val inputValues = listOf(feetEditText, inchEditText, numerator, denominator,
            feetEditText2, inchEditText2, numerator2, denominator2).map {
            it.text.toString().toDoubleOrNull() ?: 0.0
        }

        // Each length in feet is feet plus inches/12 plus the fraction's inches/12, and a zero
        // denominator drops the fraction. For 1 ft 3 1/2 in this gives 1 + 3.5/12.
        val firstLengthFeet = inputValues[0] + inputValues[1] / 12.0 +
                if (inputValues[3] != 0.0) inputValues[2] / inputValues[3] / 12.0 else 0.0
        val secondLengthFeet = inputValues[4] + inputValues[5] / 12.0 +
                if (inputValues[7] != 0.0) inputValues[6] / inputValues[7] / 12.0 else 0.0

        val ans = if (operation == 1) firstLengthFeet + secondLengthFeet else firstLengthFeet - secondLengthFeet
        val sixteenths = Math.round(ans * 192) // the result to the nearest 1/16 inch
        // There are 192 sixteenths per foot, so integer division gives whole feet and the
        // remainder gives inches. For 1 ft 3 1/2 in plus 2 1/4 in, sixteenths = 284, giving 1 ft
        // and 92/16 = 5.75 in.
        var wholeFeet = (sixteenths / 192).toInt()
        var inches = (sixteenths % 192) / 16.0
        var sign = ""

        if (inches < 0) { // a negative result: its size, with the sign in front
            // Kotlin's % keeps the dividend's sign, so inches is negative only when a negative
            // result is not whole feet; a whole negative result such as -2 ft keeps its minus in
            // wholeFeet, and sign stays empty.
            inches = -inches
            wholeFeet = -wholeFeet
            sign = "-"
        }

        val wholeInches = inches.toInt()
        val fractionalPart = inches - wholeInches

        val fraction = if (fractionalPart == 0.0) {
            Pair(0, 1)
        } else {
            simplifyFraction(fractionalPart)
        }

        // Zero parts are left out: 0 ft 0 3/8 in prints "3/8 in", and an all-zero result prints "0
        // in".
        val resultText = sign + when {
            wholeFeet != 0 && (wholeInches != 0 || fraction.first != 0) -> {
                val fractionString = if (fraction.first != 0) "${fraction.first}/${fraction.second}" else ""
                "$wholeFeet ft $wholeInches $fractionString in"
            }
            wholeFeet != 0 -> "$wholeFeet ft"
            wholeInches != 0 && fraction.first != 0 -> "$wholeInches ${fraction.first}/${fraction.second} in"
            wholeInches != 0 -> "$wholeInches in"
            fraction.first != 0 -> "${fraction.first}/${fraction.second} in"
            else -> "0 in"
        }

        Log.d(TAG, "Display result: $resultText")
        findViewById<TextView>(R.id.addsubresultTextView).text = resultText
    }

    private fun simplifyFraction(fractionalPart: Double): Pair<Int, Int> {
        // inches is an exact multiple of 1/16, so this is the count of sixteenths, from 1 to 15.
        val numerator = (fractionalPart * 16).toInt() // Using 16 to handle 1/16th inch precision
        val denominator = 16
        val gcd = gcd(numerator, denominator)
        return Pair(numerator / gcd, denominator / gcd)
    }

    private fun gcd(a: Int, b: Int): Int {
        // Euclid's algorithm: gcd(12, 16) steps to gcd(16, 12), gcd(12, 4) and gcd(4, 0) = 4, so
        // 12/16 reduces to 3/4.
        return if (b == 0) a else gcd(b, a % b)
    }

    private fun clearEditTextFields() {
        Log.d(TAG, "clearEditTextFields: Clearing all input fields")
        for (editText in listOf(feetEditText, inchEditText, numerator, denominator, feetEditText2, inchEditText2, numerator2, denominator2)) {
            editText.text.clear()
        }
    }

    private fun setTextViewToDefault() {
        Log.d(TAG, "setTextViewToDefault: Setting result text to default")
        // This is the same text doTheMath shows for a zero result.
        findViewById<TextView>(R.id.addsubresultTextView).text = "0 in"
    }

    companion object {
        /**
         * Builds an explicit intent that starts this activity from the given context.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AddSub::class.java)
        }
    }
}
