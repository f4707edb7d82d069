package com.prilavik.one.activities

import org.apache.commons.codec.binary.Base64
import kotlin.text.MatchResult

// Decodes the base64 payload of a matched encoded word, or keeps the match unchanged.
internal object DecodeMatchResult : (MatchResult) -> String {
    /**
     * Group 1 holds the payload. The bytes are read with the platform default charset.
     */
    override fun invoke(matchResult: MatchResult): String {
        val group = matchResult.groups[1]
        return group?.value?.let { g ->
            val bytes = g.toByteArray()
            val base64Decoded = Base64.decodeBase64(bytes)
            return@invoke String(base64Decoded)
        } ?: matchResult.value
    }

}
