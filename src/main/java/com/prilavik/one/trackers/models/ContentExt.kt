/*
 * Resolves dot-separated paths on Content and its partner content. The first segment selects a
 * field, and only partnerContent passes the rest on to resolvers for its subtypes. A null path
 * returns the receiver, and an unknown segment throws IllegalJsonPathException.
 */
package com.prilavik.one.trackers.models

fun Content.getValueByPath(path: String?): Any? {
    if (path == null) return this
    val pathSteps = path.split('.', limit = 2)
    // "partnerContent" alone leaves restOfPath null and returns the PartnerContent itself, while
    // "partnerContent.strategyText" passes on "strategyText".
    val restOfPath = if (pathSteps.size == 2) pathSteps[1] else null

    return when (pathSteps.firstOrNull()) {
        "partner" -> partner
        "title" -> title
        "categoryLabel" -> categoryLabel
        "categoryType" -> categoryType
        "partnerLink" -> partnerLink
        "partnerContent" -> partnerContent?.getValueByPath(restOfPath)
        else -> throw IllegalJsonPathException("Path not applicable for Content: $path")
    }
}

fun PartnerContent.getValueByPath(path: String?): Any? {
    if (path == null) return this
    // Smart casts select the more specific subtype extension, so these calls do not recurse into
    // this function.
    return when (this) {
        is PartnerContent.TrackerContent -> getValueByPath(path)
        is PartnerContent.FallbackContent -> getValueByPath(path)
    }
}

fun PartnerContent.TrackerContent.getValueByPath(path: String?): Any? {
    if (path == null) return this
    val pathSteps = path.split(*charArrayOf(), limit = 2)

    return when (pathSteps.firstOrNull()) {
        "strategyText" -> strategyText
        "longDescription" -> longDescription
        "shortDescription" -> shortDescription
        else -> throw IllegalJsonPathException("Path not applicable for TrackerContent: $path")
    }
}

fun PartnerContent.FallbackContent.getValueByPath(path: String?): Any? {
    if (path == null) return this
    val pathSteps = path.split(*charArrayOf(), limit = 2)

    return when (pathSteps.firstOrNull()) {
        "browseActivityLink" -> browseActivityLink
        else -> throw IllegalJsonPathException("Path not applicable for FallbackContent: $path")
    }
}
