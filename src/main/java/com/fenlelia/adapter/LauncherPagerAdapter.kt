/*
 * Builds the pages of the launcher ViewPager, one per Launcher item, each with a background
 * drawable, a description and an optional title.
 */
package com.fenlelia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.fenlelia.R
import com.fenlelia.model.Launcher

class LauncherPagerAdapter(private val list: ArrayList<Launcher>) : PagerAdapter() {
    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view === any
    }

    /**
     * POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged, so
     * changes to the list show up.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }


    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val mView =
            LayoutInflater.from(container.context).inflate(R.layout.row_launcher_item, container, false)
        val model = list[position]
        val relativeLayout = mView.findViewById<RelativeLayout>(R.id.relativeLayout)
        val textViewDescription = mView.findViewById<TextView>(R.id.textViewDescription)

        val textViewTitle = mView.findViewById<TextView>(R.id.textViewTitle)
        // A null or empty title hides the title view, so the description stands alone.
        if (model.title == null || model.title!!.isEmpty()) {
            textViewTitle.visibility = View.GONE
        } else {
            textViewTitle.text=model.title
            textViewTitle.visibility = View.VISIBLE
        }

        relativeLayout.background=model.drawable

        textViewDescription.text = model.description

        container.addView(mView)
        return mView
    }

    override fun destroyItem(parent: ViewGroup, position: Int, any: Any) {
        parent.removeView(any as View)
    }
}
