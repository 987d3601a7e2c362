/*
 * Single-method callback interface; implementers supply onLoadMore, taking no arguments.
 */
package com.fenlelia.interfaces

interface OnLoadMoreListener {
    fun onLoadMore()
}
