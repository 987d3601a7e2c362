/*
 * Holds one enquiry in nullable fields and turns a list of enquiries into a JSON array string with
 * Gson, and back again. Neither method reads the fields of the instance it is called on.
 */
package com.fenlelia.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class EnquiryDTO (
    var id: Long?= null,
    var advertisementId: Long? = null,
    var message: String?= null,
    var userId: Long? = null,
    var userLogin: String? = null
) {
    fun jsonToString(model: ArrayList<EnquiryDTO>): String {
        val string: String = Gson().toJson(model)
        return string
    }

    fun stringToJson(string: String) : ArrayList<EnquiryDTO> {
        val list = Gson().fromJson<List<EnquiryDTO>>(
            string, object : TypeToken<List<EnquiryDTO>>() {}.type
        )
        // The cast works because Gson builds a field declared as List as an ArrayList.
        return list as ArrayList<EnquiryDTO>
    }
}
