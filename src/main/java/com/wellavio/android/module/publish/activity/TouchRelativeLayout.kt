/*
 * A RelativeLayout that, on every touch-down, takes focus itself and hides the soft keyboard
 * before dispatching the touch as usual.
 */
package com.wellavio.android.module.publish.activity

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

class TouchRelativeLayout : RelativeLayout {
  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr)

  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    if(ev?.action == MotionEvent.ACTION_DOWN) {
      isFocusable = true
      isFocusableInTouchMode = true
      // The layout is made focusable first so that requestFocus can take focus away from a focused
      // input field.
      requestFocus()

      val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.hideSoftInputFromWindow(windowToken, 0)
    }
    // The event still goes through the normal dispatch, so children receive the touch.
    return super.dispatchTouchEvent(ev)
  }
}
