/*
 * Mutable data holder for one photo's id, size, path, type and profile and verification flags, all
 * nullable and defaulting to null.
 */
package com.fenlelia.model

data class UploadProfilePhotos(

    var id: Long? = null,
    var height: Long? = null,
    var width: Long? = null,
    var path: String? = null,
    var profilePic: Boolean? = null,
    var type: String? = null,
    var verified: Boolean? = null,
    var verifiedBy: String? = null
)
