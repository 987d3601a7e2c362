/*
 * Holds qualification and occupation details as nullable, mutable fields.
 */
package com.fenlelia.model

/**
 * Income is held as text rather than a number.
 */
data class EductionDTO(
    var id: Long? = null,
    var qualification: String? = null,
    var occupation: String? = null,
    var organizationName: String? = null,
    var farmDetails: String? = null,
    var placeOfOccupation: String? = null,
    var income: String? = null
)
