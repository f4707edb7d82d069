package com.prilavik.one.common.network

/**
 * A result created from empty responses
 */
object EmptyResult : VoidResult()
