/*
 * Callback that receives the plan tapped on a plan card.
 */
package com.fenlelia.adapter

import com.fenlelia.model.PlanDTO

interface PlanListenerEvent {
    fun onclickListener(planDTO: PlanDTO)
}
