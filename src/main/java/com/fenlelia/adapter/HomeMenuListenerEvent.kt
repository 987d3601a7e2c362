/*
 * A callback that receives the name of a tapped home menu entry.
 */
package com.fenlelia.adapter

interface HomeMenuListenerEvent {
    fun onclickListener(menuName: String)
}
