/*
 * Pairs a Twilio chat Member with the reason it was updated.
 */
package com.prilavik.one.chat.model

import com.twilio.chat.Member

data class TwilioMemberUpdated(val member: Member, val updateReason: Member.UpdateReason)
