/*
 * Fills carousel cards on the plan list screen, one per plan. Each card shows the plan's name and
 * duration, its net price, the list price struck through, the discount percent, the cost per month
 * and a best-seller tag. onCreateViewHolder inflates row_plan_list into the inner
 * CarouselViewHolder, which caches the row's views. onBindViewHolder casts the holder back to that
 * type and fills it from the model. Tapping the card or its Continue button passes the plan to the
 * listener, but only while AppAndroidUtils reports a network connection.
 */
package com.fenlelia.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.fenlelia.R
import com.fenlelia.activity.PlanListActivity
import com.fenlelia.carousel.CarouselAdapter
import com.fenlelia.model.PlanDTO
import com.fenlelia.util.AppAndroidUtils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class PlanAdapter(private val mActivity: PlanListActivity,
                  private val itemList: ArrayList<PlanDTO>, private val mListener: PlanListenerEvent) :
    CarouselAdapter() {

    override fun getItemCount(): Int = itemList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
        val mView = LayoutInflater.from(this.mActivity).inflate(R.layout.row_plan_list, parent, false)
        return CarouselViewHolder(mView)
    }

    override fun onBindViewHolder(mHolder: CarouselAdapter.CarouselViewHolder, position: Int) {

        val model = itemList[position]

        // This cast works because onCreateViewHolder only ever creates the inner
        // CarouselViewHolder. Inside this class, that name refers to the subclass, not the base
        // class.
        val holder = mHolder as CarouselViewHolder

        // The first three positions each get their own gradient. Position 3 and above reuse the
        // gradient of position 0.
        when (position) {
            0 -> holder.llTop.setBackgroundResource(R.drawable.bg_gradient_var_black)
            1 -> holder.llTop.setBackgroundResource(R.drawable.bg_gradient_citrus_peel)
            2 -> holder.llTop.setBackgroundResource(R.drawable.bg_gradient_sky_line)
            else -> holder.llTop.setBackgroundResource(R.drawable.bg_gradient_var_black)
        }
        val symbols = DecimalFormatSymbols(Locale.ENGLISH)
        // This pattern keeps at most two fraction digits and adds no grouping. ENGLISH symbols
        // make the separator '.' whatever the device locale, so 1499.5 shows as "1499.5" and 100.0
        // as "100".
        val df = DecimalFormat("####.##", symbols)
        df.isDecimalSeparatorAlwaysShown = false

        holder.textViewPlanName.text = model.planName
        holder.textViewPlanDuration.text = "${model.duration} ${mActivity.getString(R.string.hint_month)}"
        // The price texts are filled only when both prices are present. Otherwise every price text
        // is cleared in the else branch.
        if (model.price != null && model.discountPrice != null) {
            // discountPrice is an amount taken off the price, not the final price. For example,
            // price 1000 and discountPrice 250 show "750".
            holder.textViewPlanPrice.text =
                "${mActivity.getString(R.string.hint_rupye_symbol)} ${df.format(model.price!!.toDouble() - model.discountPrice!!)}"

            // This view shows the original price, for example "1000", with a strike-through line.
            holder.textViewPlanDiscountPrice.text =
                "${mActivity.getString(R.string.hint_rupye_symbol)} ${df.format(model.price!!.toDouble())}"
            holder.textViewPlanDiscountPrice.paintFlags =
                holder.textViewPlanDiscountPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // The percent is discountPrice / price * 100, so 250 / 1000 gives 25 and the text
            // reads "25 %" followed by the hint_off string.
            val discount =
                ((model.discountPrice!!.toDouble() / model.price!!.toDouble()) * 100)


            holder.textViewPlanDiscount.text =
                "${df.format(discount)} % ${mActivity.getString(R.string.hint_off)}"


            // The net price is spread over the months, so (1000 - 250) / 3 gives 250. Here
            // duration is required non-null by !!.
            val perMonth = (model.price!!.toDouble() - model.discountPrice!!.toDouble()) /
                    model.duration!!.toDouble()
            // This pattern adds thousands grouping, so 1234.5 shows as "1,234.5".
            val dfPerMonth = DecimalFormat("#,###.##", symbols)
            holder.textViewPerMonth.text =
                "${mActivity.getString(R.string.hint_rupye_symbol)} ${dfPerMonth.format(perMonth)} ${mActivity.getString(
                    R.string.hint_per_month
                )}"
        } else {
            // Holders are recycled. Without this clearing, a plan with no prices would keep the
            // texts and strike-through of an earlier plan.
            holder.textViewPlanPrice.text = ""
            holder.textViewPlanDiscountPrice.text = ""
            // Clears only the strike-through bit and leaves the other paint flags as they were.
            holder.textViewPlanDiscountPrice.paintFlags =
                holder.textViewPlanDiscountPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.textViewPlanDiscount.text = ""
            holder.textViewPerMonth.text = ""
        }

        // Here bestSeller must be non-null, or the !! throws.
        if (model.bestSeller!!) {
            holder.textViewBestSeller.visibility = View.VISIBLE
        } else {
            holder.textViewBestSeller.visibility = View.GONE
        }

        // The listener is set again on every bind so that it captures this position's model and
        // not one from a recycled bind.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppAndroidUtils.isNetWorkAvailable()) {
                    mListener.onclickListener(model)
                }
            }
        })

        // Does the same as tapping the card: the same network check, then the same callback.
        holder.buttonContinue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppAndroidUtils.isNetWorkAvailable()) {
                    mListener.onclickListener(model)
                }
            }
        })
    }

    /**
     * Looks up each child view once, when the row is inflated, so binding does not search the view
     * tree again.
     */
    inner class CarouselViewHolder(itemView: View) : CarouselAdapter.CarouselViewHolder(itemView) {
        var llTop: LinearLayout = itemView.findViewById(R.id.llTop)
        var textViewPlanName: TextView = itemView.findViewById(R.id.textViewPlanName)
        var textViewPlanDuration: TextView = itemView.findViewById(R.id.textViewPlanDuration)
        var textViewPlanPrice: TextView = itemView.findViewById(R.id.textViewPlanPrice)
        var textViewPlanDiscountPrice: TextView = itemView.findViewById(R.id.textViewPlanDiscountPrice)
        var textViewPlanDiscount: TextView = itemView.findViewById(R.id.textViewPlanDiscount)
        var textViewPerMonth: TextView = itemView.findViewById(R.id.textViewPerMonth)
        var textViewBestSeller: TextView = itemView.findViewById(R.id.textViewBestSeller)
        var buttonContinue: Button = itemView.findViewById(R.id.buttonContinue)
    }
}
