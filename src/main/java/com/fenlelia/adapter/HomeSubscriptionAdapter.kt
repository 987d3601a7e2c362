/*
 * Shows subscription plans as a RecyclerView list, where each row gives the plan's name, length in
 * months, price after discount, struck-through full price, percent off and price per month. A tap
 * on a row goes to the given SubscriptionListenerEvent, and only when the network is up.
 */
package com.fenlelia.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.model.PlanDTO
import com.fenlelia.util.AppAndroidUtils
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class HomeSubscriptionAdapter(
    private val mActivity: MainActivity,
    private val itemList: ArrayList<PlanDTO>,
    private val mListener: SubscriptionListenerEvent
) :
    RecyclerView.Adapter<ViewHolderSubscription>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSubscription {
        val view = LayoutInflater.from(mActivity)
            .inflate(R.layout.row_home_subscription, parent, false)
        return ViewHolderSubscription(view)
    }

    /**
     * The `!!` on price, discountPrice, duration and bestSeller means binding throws a
     * NullPointerException if any of them is null.
     */
    override fun onBindViewHolder(holder: ViewHolderSubscription, position: Int) {
        val model = itemList[position]
        // Only the first three positions pick a gradient header, in the order black, citrus peel,
        // sky line.
        when (position) {
            0 -> {
                holder.llTop.setBackgroundResource(R.drawable.bg_gradient_var_black)
            }
            1 -> {
                holder.llTop.setBackgroundResource(R.drawable.bg_gradient_citrus_peel)
            }
            2 -> {
                holder.llTop.setBackgroundResource(R.drawable.bg_gradient_sky_line)
            }
        }
        val symbols = DecimalFormatSymbols(Locale.ENGLISH)
        // The pattern shows at most two fraction digits and no grouping, so 499.5 prints "499.5"
        // and 500.0 prints "500". Locale.ENGLISH keeps '.' as the separator whatever the device
        // locale.
        val decimalFormat = DecimalFormat("####.##", symbols);
        decimalFormat.isDecimalSeparatorAlwaysShown = false;
        holder.textViewPlanName.text = model.planName
        holder.textViewPlanDuration.text =
            model.duration.toString() + " " + mActivity.getString(R.string.hint_month)
        // discountPrice is treated as the amount taken off, so the price charged is price minus
        // discountPrice; for example 1000 and 250 show as "750".
        holder.textViewPlanPrice.text =
            mActivity.getString(R.string.hint_rupye_symbol) + " " + decimalFormat.format(model.price!! - model.discountPrice!!)
        holder.textViewPlanDiscountPrice.text =
            mActivity.getString(R.string.hint_rupye_symbol) + " " + decimalFormat.format(model.price!!)
        // strike through the original price
        holder.textViewPlanDiscountPrice.setPaintFlags(
            holder.textViewPlanDiscountPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
        )
        // The percent off is the amount taken off over the full price, times 100; 250 off 1000
        // gives 25, which shows as "25 % " followed by the "off" string.
        val i = (model.discountPrice!! / model.price!!) * 100

        holder.textViewPlanDiscount.text =
            decimalFormat.format(i) + " % " + mActivity.getString(R.string.hint_off)

        // The monthly figure spreads the charged price over the plan's months; 750 over 3 months
        // shows as 250.
        val d = (model.price!! - model.discountPrice!!) / model.duration!!
        val decimalPerMonthFormat = DecimalFormat("####.##", symbols);
        holder.textViewPerMonth.text =
            mActivity.getString(R.string.hint_rupye_symbol) + " " + decimalPerMonthFormat.format(d) + " " + mActivity.getString(
                R.string.hint_per_month
            )
        if (model.bestSeller!!) {
            holder.textViewBestSeller.setVisibility(View.VISIBLE)
        } else {
            holder.textViewBestSeller.setVisibility(View.GONE)
        }

        // With no network the tap is dropped and gives no feedback.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppAndroidUtils.isNetWorkAvailable()) {
                    mListener.onclickListener(model)
                }
            }
        })

    }

}
