/*
 * Caches the views of one subscription-plan row in a RecyclerView, looking each one up by id from
 * itemView when the holder is created.
 */
package com.fenlelia.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.view.TextView

class ViewHolderSubscription(view:View):RecyclerView.ViewHolder(view) {
    /**
     * Declared without initializers, so Kotlin requires each one to be assigned in the init block
     * below. Because they are var, they can be reassigned later.
     */
    var llTop: LinearLayout
    var textViewPlanName: TextView
    var textViewPlanDuration: TextView
    var textViewPlanPrice: TextView
    var textViewPlanDiscountPrice: TextView
    var textViewPlanDiscount: TextView
    var textViewPerMonth: TextView
    var textViewBestSeller: TextView
    var buttonContinue: TextView

    init {
        llTop = itemView.findViewById(R.id.llTop)
        textViewPlanName = itemView.findViewById(R.id.textViewPlanName)
        textViewPlanDuration = itemView.findViewById(R.id.textViewPlanDuration)
        textViewPlanPrice = itemView.findViewById(R.id.textViewPlanPrice)
        textViewPlanDiscountPrice = itemView.findViewById(R.id.textViewPlanDiscountPrice)
        textViewPlanDiscount = itemView.findViewById(R.id.textViewPlanDiscount)
        textViewPerMonth = itemView.findViewById(R.id.textViewPerMonth)
        textViewBestSeller = itemView.findViewById(R.id.textViewBestSeller)
        // buttonContinue is typed as the app's TextView, not a Button, so the element with this id
        // must be that class or a subclass of it.
        buttonContinue = itemView.findViewById(R.id.buttonContinue)

    }
}
