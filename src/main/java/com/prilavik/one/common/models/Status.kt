/*
 * The states a network result can be in, as carried by NetworkResource.
 */
package com.prilavik.one.common.models

enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    TIMEOUT
}
