/*
 * AppCompatTextView that falls back to the platform text view style when created without one.
 */
package fenvero.net.patronnew.a1customcomponents

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class A1StandardTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyleAttr)
