/*
 * AppCompatButton that falls back to the platform button style when created without one.
 */
package fenvero.net.patronnew.a1customcomponents

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

class A1Button @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle) : AppCompatButton(context, attrs, defStyleAttr)
