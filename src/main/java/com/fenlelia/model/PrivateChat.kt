/*
 * Holds a nullable fromUser and toUser string pair as plain value data.
 */
package com.fenlelia.model

data class PrivateChat(var fromUser:String? = null , var toUser:String?= null)
