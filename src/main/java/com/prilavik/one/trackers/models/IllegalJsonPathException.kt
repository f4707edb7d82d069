/*
 * Unchecked exception the getValueByPath resolvers throw for unrecognised path segments.
 */
package com.prilavik.one.trackers.models

class IllegalJsonPathException(message: String) : RuntimeException(message)
