/*
 * Pairs an optional id with an optional name, both null by default.
 */
package com.fenlelia.model

data class HomeMenu(
        var id: String? = null,
        var name: String? = null)
