/*
 * Groups nullable lists for the home screen, such as adverts, plans and several profile lists, and
 * round-trips them through JSON with Gson.
 */
package com.fenlelia.model

import com.google.gson.Gson

import java.util.ArrayList

class HomeDTO(
        var ads: ArrayList<AdvertisementDTO>? = null,
        var connected: ArrayList<ProfileDTO>? = null,
        var plans: ArrayList<PlanDTO>? = null,
        var matches: ArrayList<ProfileDTO>? = null,
        var requests: ArrayList<ProfileDTO>? = null,
        var shortlisted: ArrayList<ProfileDTO>? = null){

        /**
         * Encodes the argument, not the receiver.
         */
        fun jsonToString(homeDTO: HomeDTO):String{
                val gson= Gson()
                val jsonString = gson.toJson(homeDTO)
                return jsonString
        }
        /**
         * Lists absent from the JSON stay null.
         */
        fun stringToJson(string: String):HomeDTO{
                val homeDTO  = Gson().fromJson(string, HomeDTO::class.java)
                return homeDTO
        }

}
