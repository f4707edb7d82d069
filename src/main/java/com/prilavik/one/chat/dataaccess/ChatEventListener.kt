/*
 * Declares callbacks for chat membership changes, timeouts and errors; onMembersUpdated takes
 * Twilio Member objects rather than ChatActor.
 */
package com.prilavik.one.chat.dataaccess

import com.prilavik.one.chat.model.ChatActor
import com.prilavik.one.chat.model.ChatMessage
import com.twilio.chat.Member

interface ChatEventListener {
    fun onNewMember(member: ChatActor)
    fun onTimeout(time: Long)
    fun onMemberDeleted(member: ChatActor)
    fun onErrorReceived(message: ChatMessage)
    fun onMembersUpdated(members: List<Member>)
}
