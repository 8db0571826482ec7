/*
 * Android screen that reads two lengths, A and B, each as feet, inches and an inch fraction, plus
 * a take-off given as inches and a fraction, and shows a computed length. onCreate binds the
 * eleven fields, chains their Next actions and wires two buttons. A calculate click parses every
 * field and calls calculate, which works in decimal feet and displays its result through
 * Extensions().calculateFractionString. clearEditTextFields empties the same fields and resets the
 * result text.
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

class RollingFortyFive : AppCompatActivity() {

    private val TAG="QQQRollingFortyFiveQQQ"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_rolling_fourty_five)
        // Pads the root view by the system bar insets so content drawn edge to edge is not hidden
        // under the bars; the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Determine references to all input views
        val a_feet: EditText = findViewById(R.id.feetEditText)
        val a_inches: EditText = findViewById(R.id.inchesEditText)
        val a_numerator: EditText = findViewById(R.id.numeratorEditText)
        val a_denominator: EditText = findViewById(R.id.denominatorEditText)
        val b_feet: EditText = findViewById(R.id.feetBEditText)
        val b_inches: EditText = findViewById(R.id.inchesBEditText)
        val b_numerator: EditText = findViewById(R.id.numeratorBEditText)
        val b_denominator: EditText = findViewById(R.id.denominatorBEditText)
        val takeOff_inches: EditText = findViewById(R.id.inchesEditTextTO)
        val takeOff_numerator: EditText = findViewById(R.id.numeratorEditTextTO)
        val takeOff_denominator: EditText = findViewById(R.id.denominatorEditTextTO)
        Log.d(TAG,"Variables initialized")

        // Set focus traversal for all fields
        setupFocusTraversal(a_feet, a_inches)
        setupFocusTraversal(a_inches, a_numerator)
        setupFocusTraversal(a_numerator, a_denominator)
        setupFocusTraversal(a_denominator, b_feet)
        setupFocusTraversal(b_feet, b_inches)
        setupFocusTraversal(b_inches, b_numerator)
        setupFocusTraversal(b_numerator, b_denominator)
        setupFocusTraversal(b_denominator, takeOff_inches)
        setupFocusTraversal(takeOff_inches, takeOff_numerator)
        // The take-off denominator ends the chain and gets no listener, so its editor action falls
        // through to default handling.
        setupFocusTraversal(takeOff_numerator, takeOff_denominator)

        //read values from all inputs (empty or invalid as 0) and calculate the result
        val enter:Button = findViewById(R.id.calculateButtonRollingFF)
        enter.setOnClickListener {
            val f_feetA = a_feet.text.toString().toDoubleOrNull() ?: 0.0
            val f_inchesA = a_inches.text.toString().toDoubleOrNull() ?: 0.0
            val f_numeratorA = a_numerator.text.toString().toDoubleOrNull() ?: 0.0
            val f_denominatorA = a_denominator.text.toString().toDoubleOrNull() ?: 0.0
            val f_feetB = b_feet.text.toString().toDoubleOrNull() ?: 0.0
            val f_inchesB = b_inches.text.toString().toDoubleOrNull() ?: 0.0
            val f_numeratorB = b_numerator.text.toString().toDoubleOrNull() ?: 0.0
            val f_denominatorB = b_denominator.text.toString().toDoubleOrNull() ?: 0.0
            val f_takeOffInches = takeOff_inches.text.toString().toDoubleOrNull() ?: 0.0
            val f_takeOffNumerator = takeOff_numerator.text.toString().toDoubleOrNull() ?: 0.0
            val f_takeOffDenominator = takeOff_denominator.text.toString().toDoubleOrNull() ?: 0.0
            calculate(
                f_feetA,
                f_inchesA,
                f_numeratorA,
                f_denominatorA,
                f_feetB,
                f_inchesB,
                f_numeratorB,
                f_denominatorB,
                f_takeOffInches,
                f_takeOffNumerator,
                f_takeOffDenominator
            )
        }

        //clear button
        val clearButton:Button = findViewById(R.id.button2clear)
        clearButton.setOnClickListener {clearEditTextFields()}
     }

    // Set up focus traversal
    private fun setupFocusTraversal(currentField: EditText, nextField: EditText) {
        // Returning true consumes the Next action after moving focus; any other action returns
        // false so the system handles it.
        currentField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                nextField.requestFocus()
                true
            } else {
                false
            }
        }
    }

    private fun calculate(ft1:Double,in1:Double,numerator1:Double,denominator1:Double,ft2:Double,in2:Double,numerator2:Double,denominator2:Double,toInches:Double,toNumerator:Double,toDenominator:Double) {
        Log.d(TAG,"Calculating result")
        //Below is fraction converted to decimal in feet
        val inchesPerFoot=12
        // Converts A to decimal feet; a zero denominator drops the whole fraction, numerator
        // included, which avoids dividing by zero. Example: 2 ft 6 1/2 in gives 6/12 + 2 + 0.5/12
        // = 2.5417 ft.
        val feet1=in1/inchesPerFoot+ft1+if(denominator1==0.0){0.0}else{numerator1/denominator1/inchesPerFoot}
        val feet2=ft2+in2/inchesPerFoot+if(denominator2==0.0){0.0}else{numerator2/denominator2/inchesPerFoot}
        // Square root of the sum of the squares of A and B, scaled by the fixed factor 1.414.
        // Example: A = 3 ft and B = 4 ft give sqrt(9 + 16) = 5, then 5 * 1.414 = 7.07 ft.
        val hyp=sqrt(feet1*feet1+feet2*feet2)*1.414

        //check for takeoff fraction and subtract using proper calculation
        val result=if(toNumerator>0&&toDenominator!=0.0){
            Log.d(TAG,"Whole TakeOff")
            // Reached only when the take-off numerator is positive and its denominator nonzero;
            // the take-off is subtracted twice. Example: 1 1/2 in gives (1/12 + 0.5/12) * 2 = 0.25
            // ft, so 7.07 becomes 6.82 ft.
            hyp-(toInches/inchesPerFoot+toNumerator/toDenominator/inchesPerFoot)*2
        }else{
            Log.d(TAG,"Part TakeOff")
            // Any other take-off, including a zero denominator or a zero or negative numerator,
            // subtracts only the whole inches, again twice.
            hyp-(toInches/inchesPerFoot)*2
        }

        findViewById<TextView>(R.id.resultTextViewRollingFF).text =
            Extensions().calculateFractionString(result)

    }

    private fun clearEditTextFields() {
        Log.d(TAG,"Clearing input fields")
        // Must list the same eleven fields bound in onCreate; a field missing here keeps its text
        // after clearing.
        val editTextIds = listOf(
            R.id.feetEditText, R.id.inchesEditText, R.id.numeratorEditText, R.id.denominatorEditText,
            R.id.feetBEditText, R.id.inchesBEditText, R.id.numeratorBEditText, R.id.denominatorBEditText,
            R.id.inchesEditTextTO, R.id.numeratorEditTextTO, R.id.denominatorEditTextTO
        )
        editTextIds.forEach { id ->
            findViewById<EditText>(id).text.clear()
        }
        val finalResult:TextView=findViewById(R.id.resultTextViewRollingFF)
        finalResult.text="0 ft 0 in"
    }
    companion object {
        /**
         * Explicit Intent targeting this activity, for callers that start it.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, RollingFortyFive::class.java)
        }
    }
}
