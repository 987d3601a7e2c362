/*
 * Filters the items of a DefaultSpinnerAdapter as the watched field changes. After every edit, the
 * full current text is passed to filterItemList. The before-change and during-change callbacks do
 * nothing.
 */
package com.fenlelia.fragment

import android.text.Editable
import android.text.TextWatcher

import com.fenlelia.adapter.DefaultSpinnerAdapter

class UpdateProfileGeneralFragmentBelongsToCityTextWatcher(private val adapter: DefaultSpinnerAdapter) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    // should compare with editable value and show results
    override fun afterTextChanged(editable: Editable) {
        adapter.filterItemList(editable.toString())
    }
}
