package com.prilavik.one.views

/**
 * The two kinds of entry: a top-level comment, or a reply.
 */
enum class CommentOrReply {
    COMMENT, REPLY
}
