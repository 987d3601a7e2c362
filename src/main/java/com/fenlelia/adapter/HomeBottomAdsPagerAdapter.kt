package com.fenlelia.adapter

/**
 * The bottom advertisement pager of home is built exactly like the top one.
 */
typealias HomeBottomAdsPagerAdapter = HomeTopAdsPagerAdapter
