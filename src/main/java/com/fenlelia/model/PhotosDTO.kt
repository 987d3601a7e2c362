/*
 * Mutable record of an id, path and profile flag, all defaulting to null.
 */
package com.fenlelia.model

data class PhotosDTO(
        var id: Long? = null,
        var path: String? = null,
        var profilePic: Boolean? = null
)
