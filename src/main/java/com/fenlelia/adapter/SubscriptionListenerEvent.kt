/*
 * Callback handing a listener a single PlanDTO when a click is reported.
 */
package com.fenlelia.adapter

import com.fenlelia.model.PlanDTO

interface SubscriptionListenerEvent {
    fun onclickListener(planDTO: PlanDTO)
}
