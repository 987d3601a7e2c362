/*
 * Defines string constants naming kinds of messages, from joining and text to typing and calls.
 */
package com.fenlelia.model

object MessageType{
    const val JOIN = "JOIN"
    const val LEAVE = "LEAVE"
    const val TEXT = "TEXT"
    const val IMAGE ="IMAGE"
    const val VIDEO="VIDEO"
    const val FILE="FILE"
    const val READ="READ"
    const val TYPING="TYPING"
    const val CALL="CALL"
}
