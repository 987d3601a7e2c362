/*
 * Holds five string lists and converts GlobalDTO objects to and from JSON with Gson, without
 * touching this instance's own lists.
 */
package com.fenlelia.model

import com.google.gson.Gson

import java.util.ArrayList

class GlobalDTO(
        var educations: ArrayList<String> = ArrayList(),
        var motherTongues: ArrayList<String> = ArrayList(),
        var occupations: ArrayList<String> = ArrayList(),
        var religions: ArrayList<String> = ArrayList(),
        var states: ArrayList<String> = ArrayList()){

        /**
         * Encodes the argument, not the receiver, into a JSON string.
         */
        fun jsonToString(user: GlobalDTO):String{
                val gson= Gson()
                val jsonString = gson.toJson(user)
                return jsonString
        }
        /**
         * Parses into a fresh GlobalDTO; this instance stays unchanged.
         */
        fun stringToJson(string: String):GlobalDTO{
                val userPrefModel  = Gson().fromJson(string, GlobalDTO::class.java)
                return userPrefModel
        }

}
