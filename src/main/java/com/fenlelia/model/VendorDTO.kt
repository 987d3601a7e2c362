/*
 * Holds one vendor record in a mutable data class whose properties are all nullable and default to
 * null, so an empty instance can be built and filled field by field.
 */
package com.fenlelia.model

/**
 * The generated equals, hashCode, copy and toString use all nineteen constructor properties, so
 * two all-null instances compare equal.
 */
data class VendorDTO (

    var id: Long? = null,

    var religionId: Long? = null,

    var casteId: Long? = null,

    var active: Boolean? = null,

    var vendorAccountNo: String? = null,

    var vendorAddressLine1: String? = null,

    var vendorAddressLine2: String? = null,

    var vendorAppName: String? = null,

    var vendorBankName: String? = null,

    var vendorBranch: String? = null,

    var vendorCode: String? = null,

    var vendorEmail: String? = null,

    var vendorForCaste: String? = null,

    var vendorForReligion: String? = null,

    var vendorIfscCode: String? = null,

    var vendorLocality: String? = null,

    var vendorMobile: String? = null,

    var vendorName: String? = null,

    var vendorSiteName: String? = null

)
