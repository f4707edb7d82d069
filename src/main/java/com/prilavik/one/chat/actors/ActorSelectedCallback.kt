package com.prilavik.one.chat.actors

import com.prilavik.one.chat.model.SelectedChatActor

/**
 * Passed to each search row binding so the row can report its actor.
 */
interface ActorSelectedCallback {
    fun onActorSelected(actor: SelectedChatActor)
}
