package com.fenlelia.util

/**
 * Compares dotted numeric versions part by part ("1.15" is newer than "1.9"; a missing part
 * counts as 0). The result is > 0 when the first version is newer, < 0 when it is older, 0 when
 * equal. A null or non-numeric part counts as 0.
 */
class VersionComprator {

    fun compare(first: String?, second: String?): Int {
        val a = parts(first)
        val b = parts(second)
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    private fun parts(version: String?): List<Int> {
        if (version.isNullOrBlank()) return emptyList()
        return version.trim().split(".").map { it.trim().toIntOrNull() ?: 0 }
    }
}
