package com.fenlelia.util

/**
 * Maps the customFont enum of the custom views (attrs.xml) to its font asset.
 */
object CommonUtils {

    private const val REGULAR = 1
    private const val BOLD = 2

    fun getFontName(typeface: Int): String {
        return when (typeface) {
            BOLD -> "fonts/Bold.ttf"
            // REGULAR, and any value the enum does not define
            else -> "fonts/Regular.ttf"
        }
    }
}
