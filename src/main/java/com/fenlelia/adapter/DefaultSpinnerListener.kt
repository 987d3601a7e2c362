package com.fenlelia.adapter

import android.view.View

/**
 * Receives the tapped item's text, the tapped row and the tag the list was built with.
 */
interface DefaultSpinnerListener {
    fun onItemSelectedListener(string: String, view: View, isType: String)
}
