/*
 * Describes one compared property, whether it matches, and its display texts.
 */
package com.fenlelia.model

data class MatchProfile(
        var property: String? = null,
        var match: Boolean? = null,
        var displayLabel: String? = null,
        var displayMessage: String? = null)
