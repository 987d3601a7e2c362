/*
 * Holds an update record's version string, flags and date, all nullable and defaulting to null.
 */
package com.fenlelia.model

data class ForceUpdate (
    var id: Long ?= null,
    var active: Boolean ?= null,
    var appversion: String ?= null,
    var forceUpdate: Boolean ?= null,
    var updatedDate: String ?= null,
    var enumVersion: Boolean ?= null
)
