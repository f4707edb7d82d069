// Stand-in back end: chat (V2). Channels, messages, rich messages with an image, notify/mute, leave,
// invite, user search, abuse reports, chat images and the chat token. `GET chat/User/Channels`
// (the user's channel list) is the stand-in's own: the app has no list call in its tree.
// `twilio/*` is the live side that the Twilio Chat stand-in (stubs/android, com.twilio.chat) talks
// to: the user's channels with their members, events (messages, members, read state, typing) by
// long poll, typing and read reports; the chat token carries its address.
package stubs.server

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import java.util.Base64
import java.util.WeakHashMap

class ChatChannel(val id: Long, var title: String?, val type: Int, val createdBy: Long, val created: Long) {
    val members = mutableListOf<Long>()
    val former = mutableListOf<Long>()
    val muted = linkedSetOf<Long>()
    val messages = mutableListOf<JsonObject>()
    /** User id to the index of the last message they read. */
    val read = linkedMapOf<Long, Long>()
    val abuseReports = mutableListOf<Long>()
    val files = linkedMapOf<String, Upload>()
    /** The channel's Twilio-style sid, which the app compares with the chat SDK's channel sid. */
    val key get() = "CH%032d".format(id)
}

fun Router.chatRoutes() {
    // Token for the chat SDK stand-in: a JWT-like token whose grants carry the identity (the user
    // id) and the address of the live side.
    get("chat/token/1") { c ->
        state.chatLive.tokenFailures.removeFirstOrNull()?.let { (code, body) -> return@get c.text(body, code) }
        val user = c.user!!
        val grants = obj("identity" to user.id.toString(), "chat" to obj("endpoint_url" to "${state.baseUrl}/twilio"))
        val encode = { o: JsonObject -> Base64.getUrlEncoder().withoutPadding().encodeToString(toJson(o).toByteArray()) }
        val token = "${encode(obj("typ" to "JWT", "alg" to "none"))}.${encode(obj("sub" to user.id, "grants" to grants))}.${state.randomString(12)}"
        state.chatLive.tokens[token] = user.id
        c.reply(obj("token" to token))
    }

    get("chat/User/Channels") { c ->
        val user = c.user!!
        c.reply(arrOf(state.chats.filter { user.id in it.members }.sortedByDescending { lastActivity(it) }.map { state.channelJson(it, user) }))
    }
    get("chat/User/Channels/{id}") { c -> c.reply(state.channelJson(member(c), c.user!!)) }

    get("chat/Channels/{id}/Messages") { c ->
        val channel = member(c)
        val user = c.user!!
        channel.read[user.id] = channel.messages.size.toLong() - 1
        c.reply(
            obj(
                "LastReadByOthers" to channel.members.filter { it != user.id }.maxOfOrNull { channel.read[it] ?: -1L },
                "Members" to arrOf(channel.members.mapNotNull { state.user(it) }.map { actor(it) }),
                "FormerMembers" to arrOf(channel.former.mapNotNull { state.user(it) }.map { actor(it) }),
                "Messages" to arrOf(channel.messages.map { it.copy() })
            )
        )
    }
    get("chat/Channels/{id}/Messages/{messageId}") { c ->
        val message = member(c).messages.firstOrNull { asLong(it["Id"]) == c.long("messageId") }
        if (message == null) c.error(404, "No message ${c.param("messageId")}")
        else c.reply(message.copy().also { m -> m["Actor"] = state.user(asLong(m["ActorId"]) ?: 0)?.let { actor(it) } })
    }

    get("chat/Users/Names") { c ->
        val ids = (parseJson(c.query["jsonArray"] ?: "[]") as? List<*> ?: emptyList<Any>()).mapNotNull { asLong(it) }
        c.reply(arrOf(ids.mapNotNull { state.user(it) }.map { actor(it) }))
    }
    get("chat/Users") { c ->
        val q = (c.query["search"] ?: "").trim().lowercase()
        c.reply(arrOf(state.users.values.filter { it.id != c.user!!.id && (it.name.lowercase().contains(q) || it.email.contains(q)) }.map { actor(it) }))
    }

    // {"friendlyName"?, "members": [ids], "channelType": 1 for one-to-one, "join": true}
    post("chat/Channels") { c ->
        val user = c.user!!
        val body = c.obj()
        val others = (body["members"] as? List<*> ?: emptyList<Any>()).mapNotNull { asLong(it) }.filter { it != user.id && state.user(it) != null }.distinct()
        if (others.isEmpty()) throw BadRequest("A conversation needs at least one other member")
        val type = (body["channelType"] as? Number)?.toInt() ?: if (others.size == 1) 1 else 0
        val existing = if (type == 1 && others.size == 1) state.chats.firstOrNull {
            it.type == 1 && it.members.toSet() == setOf(user.id, others[0])
        } else null
        val channel = existing ?: state.newChat(body["friendlyName"] as String?, type, user.id, listOf(user.id) + others)
        if (existing == null) channel.members.forEach { state.chatEvent(listOf(it), "channelJoined", "channel" to state.twilioChannel(channel)) }
        c.reply(state.channelJson(channel, user))
    }

    post("chat/Channels/{id}/Invite") { c ->
        val channel = member(c)
        val ids = (c.json() as? List<*> ?: throw BadRequest("Body must be an array of user ids")).mapNotNull { asLong(it) }
        val added = ids.filter { it !in channel.members }.mapNotNull { state.user(it) }
        added.forEach { channel.members.add(it.id); channel.former.remove(it.id) }
        added.forEach { state.chatEvent(channel.members, "memberAdded", "channelSid" to channel.key, "member" to twilioMember(channel, it.id)) }
        added.forEach { state.chatEvent(listOf(it.id), "channelJoined", "channel" to state.twilioChannel(channel)) }
        if (added.isNotEmpty()) state.addChatMessage(channel, c.user!!, "${c.user!!.name} added ${added.joinToString { it.name }}", type = 1)
        c.ok()
    }

    // The body is a JSON string literal.
    post("chat/Channels/{id}/Message") { c ->
        val channel = member(c)
        val text = c.json() as? String ?: c.text
        if (text.isBlank()) c.text("A message needs some text.", 400)
        else c.reply(state.addChatMessage(channel, c.user!!, text, c.query["clientPostId"]))
    }
    // multipart: Attachment (image) + Message (text)
    post("chat/Channels/{id}/RichMessage") { c ->
        val channel = member(c)
        val parts = c.parts()
        val file = parts.firstOrNull { it.name == "Attachment" } ?: throw BadRequest("Missing part \"Attachment\"")
        val text = parts.firstOrNull { it.name == "Message" }?.text ?: ""
        val fileId = state.newId().toString()
        val fileName = file.fileName ?: "$fileId.jpg"
        val mime = file.contentType ?: "image/jpeg"
        channel.files[fileId] = Upload(mime, file.data)
        val attachment = obj(
            "FileName" to fileName, "FileId" to fileId, "MimeType" to mime,
            "Thumbnail" to "${state.baseUrl}/api/v2/chat/image/${channel.id}/$fileId/Large/$fileName"
        )
        c.reply(state.addChatMessage(channel, c.user!!, text, c.query["clientPostId"], attachment = attachment))
    }

    post("chat/Channels/{id}/Leave") { c ->
        val channel = member(c)
        val user = c.user!!
        channel.members.remove(user.id)
        channel.former.add(user.id)
        state.chatEvent(channel.members + user.id, "memberDeleted", "channelSid" to channel.key, "member" to twilioMember(channel, user.id))
        state.addChatMessage(channel, user, "${user.name} left the conversation", type = 1)
        c.ok()
    }
    post("chat/Channels/{id}/reportabuse") { c ->
        member(c).abuseReports.add(c.user!!.id)
        c.ok()
    }
    // The app wants the literal `true`/`false` back.
    post("chat/Channels/{id}/Notify") { c ->
        val channel = member(c)
        val notify = asBool(c.json()) ?: throw BadRequest("Body must be true or false")
        if (notify) channel.muted.remove(c.user!!.id) else channel.muted.add(c.user!!.id)
        c.reply(notify)
    }

    // Images of chat messages (Glide sends no token).
    get("chat/image/{channelId}/{fileId}/{size}/{fileName}", auth = false) { c ->
        val file = state.chats.firstOrNull { it.id == c.long("channelId") }?.files?.get(c.param("fileId"))
        if (file == null) c.error(404, "No such image") else c.send(200, file.contentType, file.data)
    }
    twilioRoutes()
}

private fun Router.member(c: Call): ChatChannel {
    val channel = state.chats.firstOrNull { it.id == c.long("id") }
    if (channel == null || c.user!!.id !in channel.members) throw NotFound("No conversation ${c.param("id")}")
    return channel
}

private fun lastActivity(channel: ChatChannel) = channel.messages.lastOrNull()?.get("Date") as String? ?: iso(channel.created)

fun actor(user: User) = obj(
    "Id" to user.id, "Name" to user.name, "Email" to user.email, "Revision" to user.profile["Revision"],
    "Image" to user.image, "Title" to user.profile["Title"]
)

fun State.channelJson(channel: ChatChannel, viewer: User): JsonObject {
    val other = if (channel.type == 1) channel.members.firstOrNull { it != viewer.id }?.let { user(it) } else null
    val lastRead = channel.read[viewer.id] ?: -1L
    return obj(
        "Id" to channel.id,
        "Title" to (other?.name ?: channel.title ?: channel.members.mapNotNull { user(it)?.firstName }.joinToString()),
        "Key" to channel.key,
        "ChannelType" to channel.type,
        "UnreadMessages" to channel.messages.count { asLong(it["Index"])!! > lastRead && asLong(it["ActorId"]) != viewer.id },
        "MemberCount" to channel.members.size,
        "Icon" to (other?.image ?: if (channel.type == 2) "$baseUrl/media/images/announcements.png" else null),
        "DateCreated" to iso(channel.created),
        "LastMessage" to channel.messages.lastOrNull()?.copy(),
        "CreatedBy" to user(channel.createdBy)?.let { actor(it) },
        "Notify" to (viewer.id !in channel.muted)
    )
}

fun State.newChat(title: String?, type: Int, createdBy: Long, members: List<Long>, id: Long = newId()): ChatChannel =
    ChatChannel(id, title, type, createdBy, System.currentTimeMillis()).also {
        it.members.addAll(members.distinct())
        chats.add(it)
    }

fun State.addChatMessage(
    channel: ChatChannel, from: User, text: String, clientPostId: String? = null, type: Int = 0,
    attachment: JsonObject? = null, ageMillis: Long = 0
): JsonObject {
    val message = obj(
        "Id" to newId(), "Message" to text, "ActorId" to from.id, "Index" to channel.messages.size.toLong(),
        "Date" to iso(System.currentTimeMillis() - ageMillis), "Type" to type,
        "Attachments" to (attachment?.let { arr(it) } ?: JsonArray<Any?>()), "ClientPostId" to clientPostId
    )
    channel.messages.add(message)
    channel.read[from.id] = asLong(message["Index"])!!
    chatEvent(
        channel.members, "messageAdded", "channelSid" to channel.key, "sid" to "IM%032d".format(message["Id"]), "index" to message["Index"],
        // A message posted without one (by the server, by another member's client) gets its own
        "attributes" to obj("ChannelId" to channel.id, "MessageId" to message["Id"], "ClientPostId" to (clientPostId ?: "server-${message["Id"]}"))
    )
    return message.copy()
}

fun State.seedChat() {
    val (alex, sam, priya, jonas) = users.values.toList()
    val group = newChat("Project Falcon", 0, alex.id, listOf(alex.id, sam.id, priya.id), id = 1)
    addChatMessage(group, alex, "Kick-off is on Monday at 10.", ageMillis = 2 * DAY)
    addChatMessage(group, priya, "I will bring the first designs.", ageMillis = DAY)
    addChatMessage(group, sam, "The demo build is ready.", ageMillis = 3600_000)
    val news = newChat("Announcements", 2, jonas.id, listOf(jonas.id, alex.id, sam.id, priya.id), id = 2)
    addChatMessage(news, jonas, "The office is closed on Friday afternoon.", ageMillis = 3 * DAY)
}

/** Every user is in the group and the announcements and has a one-to-one chat with Sam. */
fun State.joinSampleChats(user: User) {
    val sam = users.values.first { it.email == "sam.lee@example.com" }
    chats.filter { it.id == 1L || it.id == 2L }.forEach { if (user.id !in it.members) it.members.add(user.id) }
    if (user.id == sam.id || chats.any { it.type == 1 && it.members.toSet() == setOf(user.id, sam.id) }) return
    val direct = newChat(null, 1, sam.id, listOf(sam.id, user.id))
    addChatMessage(direct, sam, "Hi ${user.firstName}, welcome on board!", ageMillis = 5 * 3600_000)
    addChatMessage(direct, sam, "Are we still on for lunch tomorrow?", ageMillis = 4 * 3600_000)
}

// The live side for the Twilio Chat stand-in

class ChatEvent(val seq: Long, val to: Set<Long>, val data: JsonObject)

/** Chat tokens (to their user ids) and the events of the live side. */
class ChatLive {
    val tokens = linkedMapOf<String, Long>()
    /** Test hook: answers (a status and its body) that the token call gives, one a call, before real ones. */
    val tokenFailures = ArrayDeque<Pair<Int, String>>()
    val events = mutableListOf<ChatEvent>()
    var seq = 0L
}

private val lives = WeakHashMap<State, ChatLive>()

val State.chatLive: ChatLive get() = synchronized(lives) { lives.getOrPut(this) { ChatLive() } }

/** Adds an event for these users and wakes the waiting event polls. */
fun State.chatEvent(to: Collection<Long>, type: String, vararg data: Pair<String, Any?>) = synchronized(this) {
    val live = chatLive
    live.events.add(ChatEvent(++live.seq, to.toSet(), obj("type" to type, *data)))
    (this as Object).notifyAll()
}

fun twilioMember(channel: ChatChannel, userId: Long) =
    obj("sid" to "MB%016d%016d".format(channel.id, userId), "identity" to userId.toString(), "lastConsumedMessageIndex" to channel.read[userId])

fun State.twilioChannel(channel: ChatChannel) = obj(
    "sid" to channel.key, "attributes" to obj("ChannelId" to channel.id),
    "members" to arrOf(channel.members.map { twilioMember(channel, it) })
)

fun Router.twilioRoutes() {
    /** The user of the chat token, or null after answering 401. */
    fun chatUser(c: Call): User? {
        val token = c.header("Authorization")?.removePrefix("Bearer ")?.trim()
        val user = state.chatLive.tokens[token]?.let { state.user(it) }
        if (user == null) c.error(401, "Unknown chat token")
        return user
    }
    fun channel(c: Call, user: User): ChatChannel =
        state.chats.firstOrNull { it.key == c.param("sid") && user.id in it.members } ?: throw NotFound("No channel ${c.param("sid")}")

    get("twilio/Channels", auth = false) { c ->
        val user = chatUser(c) ?: return@get
        c.reply(obj("seq" to state.chatLive.seq, "channels" to arrOf(state.chats.filter { user.id in it.members }.map { state.twilioChannel(it) })))
    }
    get("twilio/Channels/{sid}", auth = false) { c ->
        val user = chatUser(c) ?: return@get
        c.reply(state.twilioChannel(channel(c, user)))
    }
    // Long poll: the user's events after `since`, waiting up to `wait` seconds (10) for one.
    get("twilio/Events", auth = false) { c ->
        val user = chatUser(c) ?: return@get
        val since = c.query["since"]?.toLongOrNull() ?: 0L
        val end = System.currentTimeMillis() + 1000L * (c.query["wait"]?.toLongOrNull() ?: 10L)
        val live = state.chatLive
        fun mine() = live.events.filter { it.seq > since && user.id in it.to }
        while (mine().isEmpty() && System.currentTimeMillis() < end) {
            (state as Object).wait(maxOf(1L, end - System.currentTimeMillis()))
        }
        c.reply(obj("seq" to live.seq, "events" to arrOf(mine().map { it.data.copy() })))
    }
    post("twilio/Channels/{sid}/Typing", auth = false) { c ->
        val user = chatUser(c) ?: return@post
        val channel = channel(c, user)
        state.chatEvent(channel.members - user.id, "typingStarted", "channelSid" to channel.key, "member" to twilioMember(channel, user.id))
        c.ok()
    }
    // The body is the index of the last message the user read; the answer is their unread count.
    post("twilio/Channels/{sid}/Consumed", auth = false) { c ->
        val user = chatUser(c) ?: return@post
        val channel = channel(c, user)
        state.readChat(channel, user.id, asLong(c.json()) ?: throw BadRequest("Body must be a message index"))
        c.reply(obj("unread" to channel.messages.count { asLong(it["Index"])!! > channel.read[user.id]!! }))
    }
}

fun State.readChat(channel: ChatChannel, userId: Long, index: Long) = synchronized(this) {
    channel.read[userId] = index
    chatEvent(channel.members, "memberUpdated", "channelSid" to channel.key, "member" to twilioMember(channel, userId))
}

// Test hooks: what another member does in a conversation.

private fun State.chatAndUser(channelId: Long, email: String) =
    Pair(chats.first { it.id == channelId }, users.values.first { it.email == email })

/** Posts a message to the channel as the user with this e-mail; the message as the app reads it. */
fun State.postChatMessage(channelId: Long, email: String, text: String): JsonObject = synchronized(this) {
    val (channel, user) = chatAndUser(channelId, email)
    addChatMessage(channel, user, text)
}

/** Tells the channel's other members that the user with this e-mail is typing. */
fun State.typeInChat(channelId: Long, email: String) = synchronized(this) {
    val (channel, user) = chatAndUser(channelId, email)
    chatEvent(channel.members - user.id, "typingStarted", "channelSid" to channel.key, "member" to twilioMember(channel, user.id))
}

/** Marks the channel read up to its last message by the user with this e-mail. */
fun State.readChat(channelId: Long, email: String) = synchronized(this) {
    val (channel, user) = chatAndUser(channelId, email)
    readChat(channel, user.id, channel.messages.size - 1L)
}
