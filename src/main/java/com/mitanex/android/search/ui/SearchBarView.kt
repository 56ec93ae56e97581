/*
 * Provides a search input bar whose layout is inflated by every constructor and whose user actions
 * go to a SearchListener once one is registered. The search button and the keyboard's search
 * action send the same payload: the trimmed keyword, or the hint when nothing was typed, plus a
 * type flag telling which of the two was used. A text watcher shows the delete icon only while the
 * field holds text. All handlers are attached in setSearchListener, so before that call no events
 * are reported and the delete icon is never toggled.
 */
package com.mitanex.android.search.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.mitanex.android.search.R

@SuppressLint("ClickableViewAccessibility")
class SearchBarView : RelativeLayout {

  private var listener: SearchListener? = null

  constructor(context: Context) : super(context) {
    init(context)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init(context)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
  super(context, attrs, defStyle) {
    init(context)
  }

  private fun init(context: Context) {
    LayoutInflater.from(context).inflate(R.layout.search_bar, this)
  }

  /**
   * Every handler below looks up its view by id in the layout inflated by init, so this must run
   * after construction and before the bar can react to input.
   */
  fun setSearchListener(searchListener: SearchListener) {
    this.listener = searchListener

    findViewById<TextView>(R.id.tv_search)!!.setOnClickListener {
      listener?.onSearch(getKeywordString(), getKeywordFromType())
    }

    findViewById<View>(R.id.iv_delete)!!.setOnClickListener {
      // Emptying the field fires onTextChanged below, which hides this icon again.
      if (findViewById<View>(R.id.iv_delete)!!.visibility == View.VISIBLE) {
        findViewById<EditText>(R.id.et_search)!!.setText("")
        searchListener.onClearKeyword()
      }
    }

    findViewById<EditText>(R.id.et_search)!!.setOnTouchListener { _, event ->
      if (event != null) {
        if (event.action == MotionEvent.ACTION_DOWN) {
          listener?.onTextEdit()
        }
      }
      // Returning false lets the EditText still handle the touch, so it gains focus and places the
      // cursor.
      return@setOnTouchListener false
    }

    findViewById<EditText>(R.id.et_search)!!.addTextChangedListener(
            object : TextWatcher {
              override fun beforeTextChanged(
                      charSequence: CharSequence, start: Int, count: Int, after: Int
              ) {
                // do nothing.
              }

              override fun onTextChanged(
                      charSequence: CharSequence, start: Int, before: Int, count: Int
              ) {
                if (TextUtils.isEmpty(charSequence)) {
                  findViewById<View>(R.id.iv_delete)!!.visibility =
                          View.INVISIBLE
                } else {
                  findViewById<View>(R.id.iv_delete)!!.visibility = View.VISIBLE
                }
              }

              override fun afterTextChanged(editable: Editable) {
                // do nothing.
              }
            }
    )

    findViewById<EditText>(R.id.et_search)!!.setOnEditorActionListener {
      _, actionId, _ ->
      when (actionId) {
        EditorInfo.IME_ACTION_SEARCH -> {
          listener?.onSearch(getKeywordString(), getKeywordFromType())
        }
      }
      // False leaves the action unconsumed, so the EditText's default editor-action handling still
      // runs after onSearch.
      return@setOnEditorActionListener false
    }
  }

  fun setHintText(hintStr: String) {
    findViewById<EditText>(R.id.et_search)!!.hint = hintStr
  }

  fun setKeywordText(str: String) {
    // setText also runs the text watcher once a listener is set, so the delete icon follows this
    // text; the selection puts the cursor after the last character.
    findViewById<EditText>(R.id.et_search)!!.setText(str)
    findViewById<EditText>(R.id.et_search)!!.setSelection(str.length)
  }

  // Falls back to the hint when nothing was typed.
  private fun getKeywordString(): String {
    val et = findViewById<EditText>(R.id.et_search)!!
    var keywordStr = et.text.toString()
    if (keywordStr.isEmpty() && et.hint != null) {
      keywordStr = et.hint.toString()
    }
    // Trimming comes after the hint fallback, so a field holding only spaces yields an empty
    // keyword rather than the hint, and getKeywordFromType reports 0 for it.
    keywordStr = keywordStr.trim()
    if (keywordStr.length > 100) {
      keywordStr = keywordStr.substring(0, 99)
    }
    return keywordStr
  }

  // 1 when the hint is taken as the keyword, 0 when the typed text is.
  private fun getKeywordFromType(): Long {
    val et = findViewById<EditText>(R.id.et_search)!!
    val keywordStr = et.text?.toString() ?: ""
    // This is the same test as the fallback in getKeywordString: with an empty field and hint
    // "shoes", onSearch receives ("shoes", 1).
    return if (keywordStr.isEmpty() && et.hint != null) {
      1L
    } else {
      0L
    }
  }

  /**
   * onSearch comes from the search button or the keyboard search action, onTextEdit from each
   * touch-down in the field, and onClearKeyword from the delete icon.
   */
  interface SearchListener {

    fun onSearch(keyword: String, keywordType: Long)

    fun onTextEdit()

    fun onClearKeyword()
  }
}
