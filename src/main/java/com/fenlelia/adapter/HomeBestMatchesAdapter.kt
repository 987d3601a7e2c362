package com.fenlelia.adapter

/**
 * Home's best-match row shows its profiles exactly like the recently joined row.
 */
typealias HomeBestMatchesAdapter = HomeRecentJoinedAdapter
