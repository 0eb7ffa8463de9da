/*
 * A text view that draws icon glyphs from a per-portal icon font. When a selected text is set in
 * XML, it swaps between that text and the text it was inflated with as its selected state flips.
 */
package com.valletia

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

class FontIconView : AppCompatTextView {

  private var originalText: String? = null
  private var selectedText: String? = null

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    applyAttributes(attrs)
  }

  private fun applyAttributes(attrs: AttributeSet?) {
    // The default portal font is applied and the original text captured only when attrs is
    // non-null; with null attrs neither happens.
    attrs?.let {
      setTypefaceFor(PlayerType.default)

      originalText = text.toString()

      val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontIconView, 0, 0)

      val selectedTextAttr = typedArray.getString(R.styleable.FontIconView_selectedText)
      // An empty attribute counts as absent and leaves selectedText null, so setSelected never
      // replaces the text.
      if (selectedTextAttr != null && selectedTextAttr.isNotEmpty()) {
        selectedText = selectedTextAttr
      }
      typedArray.recycle()
    }
  }

  private fun getTypefaceResId(portal: PlayerType): Int {
    return when (portal) {
      PlayerType.N1 -> R.font.n1_icons
      PlayerType.NS -> R.font.ns_icons
      PlayerType.SK -> R.font.sk_icons
    }
  }

  override fun setSelected(selected: Boolean) {
    super.setSelected(selected)

    // With no selected text configured, selection changes only the view's state and never the
    // shown text.
    selectedText?.let {
      text = if (selected) it else originalText
    }
  }

  fun setTypefaceFor(portal: PlayerType) {
    typeface = ResourcesCompat.getFont(context, getTypefaceResId(portal))
  }
}
