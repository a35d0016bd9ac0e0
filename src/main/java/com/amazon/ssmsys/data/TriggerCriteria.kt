/*
 * Trigger criteria that Gson maps to and from the strings IDLE and AGGRESSIVE.
 */
package com.amazon.ssmsys.data

import com.google.gson.annotations.SerializedName

enum class TriggerCriteria {
    @SerializedName("IDLE")
    IDLE,

    @SerializedName("AGGRESSIVE")
    AGGRESSIVE
}
