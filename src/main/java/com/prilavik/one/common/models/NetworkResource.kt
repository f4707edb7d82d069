/*
 * Wraps a request's payload with its Status and numeric status code.
 */
package com.prilavik.one.common.models

data class NetworkResource<out T>(val status: Status, val data: T, val statusCode: Int)
