package com.fenlelia.carousel

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for a Carousel. Positions are the real item positions, with no wrap-around copies.
 */
abstract class CarouselAdapter : RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {

    open class CarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
