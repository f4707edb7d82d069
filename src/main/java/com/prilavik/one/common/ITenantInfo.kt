package com.prilavik.one.common

/**
 * Supplies three text values, each a non-null String.
 */
interface ITenantInfo {
    fun getFirstText(): String
    fun getSecondText(): String
    fun getThirdText(): String
}
