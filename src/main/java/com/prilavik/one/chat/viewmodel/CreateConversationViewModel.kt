package com.prilavik.one.chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.prilavik.one.chat.dataaccess.PrilavikChatService
import com.prilavik.one.chat.model.ChatActor
import com.prilavik.one.chat.model.PrilavikConversation
import com.prilavik.one.chat.model.SelectedChatActor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * The people picked for a new conversation, or for adding to an existing one. Scoped to the
 * activity, so the pick survives the step from the people list to the group name.
 */
class CreateConversationViewModel : ViewModel() {

    private val job = Job()

    /** Main-thread scope of the screens' searches and creation; cancelled in onCleared. */
    val scope = CoroutineScope(Dispatchers.Main + job)

    /** People the user has had a conversation with, as far as the chat service knows them. */
    private var actors: List<ChatActor> = emptyList()

    private val selectedActorsData = MutableLiveData<List<SelectedChatActor>>(emptyList())
    val selectedActors: LiveData<List<SelectedChatActor>> get() = selectedActorsData

    /** Takes the people known to the chat service as the first candidates. */
    fun loadActors() {
        actors = PrilavikChatService.getChannelActorsLiveData().value.orEmpty()
    }

    fun getActors(): List<ChatActor> = actors

    /** True when no candidates are known. */
    fun isEmpty(): Boolean = actors.isEmpty()

    fun updateSelectedActors(list: List<SelectedChatActor>) {
        selectedActorsData.value = list
    }

    /** Adds the actor to the pick; an actor already picked is not added twice. */
    fun addActor(actor: SelectedChatActor) {
        val list = selectedActorsData.value.orEmpty()
        if (list.none { it.actor.id == actor.actor.id }) {
            selectedActorsData.value = list + actor.copy(selected = true)
        }
    }

    fun removeActor(actor: SelectedChatActor) = removeActor(actor.actor.id)

    fun removeActor(id: Long) {
        selectedActorsData.value = selectedActorsData.value.orEmpty().filter { it.actor.id != id }
    }

    fun hasActor(id: Long): Boolean = selectedActorsData.value.orEmpty().any { it.actor.id == id }

    /** Only actors the user picked can be dropped; the conversation's members cannot. */
    fun isRemovable(id: Long): Boolean =
        selectedActorsData.value.orEmpty().any { it.actor.id == id && it.userSelected }

    /** The known candidates whose name contains the text, ignoring case; all of them for no text. */
    suspend fun filterActors(text: String): List<ChatActor>? =
        if (text.isBlank()) actors else actors.filter { it.name.contains(text, ignoreCase = true) }

    /** Looks the text up among all chat users on the server. */
    suspend fun searchActors(text: String): List<ChatActor> = PrilavikChatService.searchChatActors(text)

    /** Narrows the candidates for adding members, as filterActors does. */
    suspend fun searchMembers(text: String): List<ChatActor>? = filterActors(text)

    /**
     * One person picked: the one-to-one conversation with them. More: a group with this name.
     * Returns the channel id, 0 on failure.
     */
    suspend fun createConversation(name: String? = null): Long {
        val ids = selectedActorsData.value.orEmpty().map { it.actor.id }
        return if (ids.size == 1) {
            PrilavikChatService.createOneToOneConversation(ids[0])
        } else {
            PrilavikChatService.createConversation(PrilavikConversation(name, ids, true, 0))
        }
    }

    /** Invites the people the user picked (not the members already there) to the channel. */
    suspend fun addMembers(channelId: Long): Boolean {
        val ids = selectedActorsData.value.orEmpty().filter { it.userSelected }.map { it.actor.id }
        return ids.isEmpty() || PrilavikChatService.inviteMembers(channelId, ids)
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
