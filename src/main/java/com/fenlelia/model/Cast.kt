/*
 * Cast record whose toString returns castName, throwing when castName is null.
 */
package com.fenlelia.model

data class Cast(
    var id: Long? = null,
    var castName: String? = null,
    var active: Boolean? = null,
    var subCasts: String? = null
){
    override fun toString(): String {
        return castName!!
    }
}
