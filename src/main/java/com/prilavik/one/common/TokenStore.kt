/*
 * Holds one nullable token string that callers can read or replace.
 */
package com.prilavik.one.common

interface TokenStore {
    var token: String?
}
