/*
 * Run types that Gson reads and writes by the exact names FIXED and RANDOM.
 */
package com.amazon.ssmsys.data

import com.google.gson.annotations.SerializedName

enum class RunType {
    @SerializedName("FIXED")
    FIXED,

    @SerializedName("RANDOM")
    RANDOM
}
