/*
 * Holds device identifiers plus a user id and login, all nullable and mutable.
 */
package com.fenlelia.model

/**
 * Equality compares all nine properties.
 */
data class DeviceDetailsDTO(
    var deviceId: String? = null,
    var deviceOS: String? = null,
    var fcmToken: String? = null,
    var id: Long? = null,
    var imeiNumber: String? = null,
    var manufacturer: String? = null,
    var model: String? = null,
    var userId: Long? = null,
    var userLogin: String? = null,
)
