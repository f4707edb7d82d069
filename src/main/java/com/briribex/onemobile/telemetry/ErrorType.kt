/*
 * Fixed error categories, each with a numeric code and a description that events flatten into
 * string maps.
 */
package com.briribex.onemobile.telemetry

enum class ErrorType(val code: Int, val description: String){
    NETWORK(1001, "Network Connectivity"),
    DATA_CONTRACT(1002, "Data Contract Failure"),
    SERVER(1003, "Server Error"),
    STORAGE(1004, "Storage"),
    SECURE_STORAGE(1005, "Secure Storage");

    fun toMap() = mapOf("code" to code.toString(), "description" to description)
    /**
     * Prints only the code, so templates show "1003" rather than "SERVER".
     */
    override fun toString() = code.toString()
}
