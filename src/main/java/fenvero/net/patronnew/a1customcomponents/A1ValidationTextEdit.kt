package fenvero.net.patronnew.a1customcomponents

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 * EditText that carries a validity flag
 */
class A1ValidationTextEdit : EditText {
    /**
     * Indicate if input is valid
     * @property isValid Boolean
     */
    var isValid: Boolean = false

    /**
     * Constructor class
     * @constructor
     */
    constructor(context: Context): super(context)

    /**
     * Constructor class
     * @constructor
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    /**
     * Constructor class
     * @constructor
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    /**
     * Control keyboard Done event
     */
    fun onKeyboardButton(funExecute: () -> Unit){
        // Replaces any earlier editor action listener. Only Done runs funExecute and consumes the
        // event. Other actions return false, so the default handling, such as Next moving focus,
        // still happens.
        this.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                funExecute()
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }
    }
}
