// Stand-in back end: search, channels, profiles and social. Card search, content channels and
// subscriptions, user profiles and their settings, avatar and banner upload, points, badges,
// comments, replies, likes, likers, translation and posts (a post becomes a hub card).
package stubs.server

import com.beust.klaxon.JsonObject

class Comment(val id: Long, val cardId: Long, val parentId: Long?, val userId: Long, val text: String, val time: Long) {
    val likes = linkedSetOf<Long>()
    var language = "en"
}

private val profileSettings = listOf(
    "FirstName" to false, "LastName" to false, "DisplayName" to false, "Email" to false, "ContactEmail" to true,
    "Title" to true, "Department" to true, "Location" to true, "Phone" to true, "Skills" to true,
    "Expertise" to true, "AboutMe" to true
)

fun Router.socialRoutes() {
    get("cards/search") { c ->
        val user = c.user!!
        val q = (c.query["q"] ?: "").trim().lowercase()
        val found = state.cards.filter { it.trackerId == null && q.isNotEmpty() && searchText(it.json).contains(q) }
        val skip = c.query["skip"]?.toIntOrNull() ?: 0
        val count = c.query["count"]?.toIntOrNull() ?: 25
        c.reply(obj("Count" to found.size, "List" to arrOf(found.drop(skip).take(count).map { state.cardFor(it, user) })))
    }

    get("channels") { c -> c.reply(obj("List" to arrOf(state.channels.map { state.channelFor(it, c.user!!) }))) }
    get("channels/{id}") { c ->
        val channel = state.channels.firstOrNull { asLong(it["Id"]) == c.long("id") }
        if (channel == null) c.error(404, "No channel ${c.param("id")}") else c.reply(state.channelFor(channel, c.user!!))
    }
    post("channels/{id}/subscribe") { c ->
        val id = c.long("id")
        val channel = state.channels.firstOrNull { asLong(it["Id"]) == id } ?: throw BadRequest("No channel $id")
        val subscribe = asBool(c.json()) ?: throw BadRequest("Body must be true or false")
        if (!subscribe && channel["Mandatory"] == true) throw BadRequest("${channel["Name"]} cannot be left")
        if (subscribe) c.user!!.subscribedChannels.add(id) else c.user!!.subscribedChannels.remove(id)
        c.reply(true)
    }

    get("users/profile/settings") { c ->
        c.reply(JsonObject(linkedMapOf<String, Any?>().apply {
            profileSettings.forEachIndexed { i, (key, editable) ->
                put(key, obj("Label" to key.replace(Regex("([a-z])([A-Z])"), "$1 $2"), "Editable" to editable,
                    "Visible" to true, "Multiline" to (key == "AboutMe"), "Order" to i))
            }
        }))
    }
    put("users/profile/me") { c ->
        val user = c.user!!
        val edits = c.obj()
        profileSettings.filter { it.second }.forEach { (key, _) -> if (edits.containsKey(key)) user.profile[key] = edits[key] }
        user.profile["Revision"] = ((user.profile["Revision"] as String).toInt() + 1).toString()
        user.profile["ModifiedDate"] = iso(System.currentTimeMillis())
        c.ok()
    }
    get("users/profile/{id}") { c ->
        val user = state.user(c.long("id"))
        if (user == null) c.error(404, "No user ${c.param("id")}") else c.reply(user.profile.copy())
    }

    // Uploads: multipart part "file"; the answer is the new URL as plain text.
    post("profile/image") { c -> c.text(uploadPicture(c, "Image")) }
    post("profile/banner") { c -> c.text(uploadPicture(c, "Banner")) }

    get("proxy/limeadegateway/profile") { c ->
        c.reply(obj("Data" to obj("me" to obj("points" to c.user!!.points, "employer_domain" to state.baseUrl.substringAfter("://")))))
    }
    // The rewards page that the profile's points open (employer_domain above is this server).
    get("rewards/browser-rewards", auth = false) { c ->
        c.html("<!DOCTYPE html><html><head><title>Rewards</title></head><body><h1>Rewards</h1><p>Session: ${c.header("Cookie") ?: "none"}</p></body></html>")
    }
    get("badges/my") { c -> c.reply(arrOf(state.badges(c.user!!))) }

    // Comments and replies
    get("corpComm/GetComments/{cardId}") { c ->
        c.reply(arrOf(state.comments.filter { it.cardId == c.long("cardId") && it.parentId == null }.map { state.commentJson(it, c.user!!) }))
    }
    get("corpComm/GetReplies/{commentId}") { c ->
        c.reply(arrOf(state.comments.filter { it.parentId == c.long("commentId") }.map { state.commentJson(it, c.user!!) }))
    }
    post("corpComm/comment/reply/{commentId}") { c ->
        val parent = state.comments.firstOrNull { it.id == c.long("commentId") } ?: throw BadRequest("No comment ${c.param("commentId")}")
        c.reply(state.addComment(parent.cardId, parent.id, c.user!!, commentText(c)).id)
    }
    post("corpComm/comment/delete/{id}") { c ->
        val comment = state.comments.firstOrNull { it.id == c.long("id") } ?: throw BadRequest("No comment ${c.param("id")}")
        if (comment.userId != c.user!!.id) throw BadRequest("Only the author can delete a comment")
        state.comments.removeAll { it.id == comment.id || it.parentId == comment.id }
        c.ok()
    }
    post("corpComm/comment/{cardId}") { c ->
        val cardId = c.long("cardId")
        if (state.card(cardId) == null) throw BadRequest("No card $cardId")
        c.reply(state.addComment(cardId, null, c.user!!, commentText(c)).id)
    }

    // Likes
    get("corpComm/GetLikesPaged/{cardId}/{page}/{size}") { c ->
        val likers = state.cardLikes[c.long("cardId")] ?: emptySet<Long>()
        c.reply(obj("Likes" to arrOf(likers.mapNotNull { state.user(it) }.map { likeJson(c.long("cardId"), it) })))
    }
    get("corpComm/GetLikes/comment/{id}") { c ->
        val comment = state.comments.firstOrNull { it.id == c.long("id") } ?: throw BadRequest("No comment ${c.param("id")}")
        c.reply(obj("Likes" to arrOf(comment.likes.mapNotNull { state.user(it) }.map { likeJson(comment.id, it) })))
    }
    post("corpComm/like/comment/{id}") { c -> likeComment(c, true) }
    post("corpComm/unlike/comment/{id}") { c -> likeComment(c, false) }
    post("corpComm/like/{cardId}") { c -> likeCard(c, true) }
    post("corpComm/unlike/{cardId}") { c -> likeCard(c, false) }

    // Translation: the stand-in marks the text with the target language.
    get("corpComm/TranslateComments/{page}/{size}/{cardId}/{lang}") { c ->
        c.reply(arrOf(state.comments.filter { it.cardId == c.long("cardId") && it.parentId == null }.map { translated(it, c.param("lang")) }))
    }
    get("corpComm/TranslateReplies/{page}/{size}/{cardId}/{lang}/{commentId}") { c ->
        c.reply(arrOf(state.comments.filter { it.parentId == c.long("commentId") }.map { translated(it, c.param("lang")) }))
    }

    // Posts: JSON {message, type?} or multipart (file, ngStatusUpdate, ActivityType).
    post("social/post") { c ->
        val body = c.obj()
        val card = state.addPost(c.user!!, body["message"] as String? ?: "", null, body["type"] == "question")
        c.reply(obj("Id" to card.id))
    }
    post("social/PostMultipart") { c ->
        val parts = c.parts()
        val file = parts.firstOrNull { it.name == "file" }
        val imageUrl = file?.let { state.saveUpload(it) }
        val message = parts.firstOrNull { it.name == "ngStatusUpdate" }?.text ?: ""
        val question = parts.firstOrNull { it.name == "ActivityType" }?.text == "question"
        c.reply(obj("Id" to state.addPost(c.user!!, message, imageUrl, question).id))
    }
}

private fun searchText(json: JsonObject): String =
    (listOf(json["Title"]) + ((json["Data"] as? JsonObject)?.values ?: emptyList())).filterIsInstance<String>().joinToString(" ").lowercase()

private fun commentText(c: Call): String {
    val text = (c.json() as? String ?: c.text).trim()
    if (text.isEmpty()) throw BadRequest("A comment needs some text")
    return text
}

private fun Router.uploadPicture(c: Call, key: String): String {
    val file = c.parts().firstOrNull { it.name == "file" } ?: throw BadRequest("Missing part \"file\"")
    val url = state.saveUpload(file)
    c.user!!.profile[key] = url
    return url
}

private fun Router.likeCard(c: Call, like: Boolean) {
    val cardId = c.long("cardId")
    if (state.card(cardId) == null) throw BadRequest("No card $cardId")
    val likers = state.cardLikes.getOrPut(cardId) { linkedSetOf() }
    if (like) likers.add(c.user!!.id) else likers.remove(c.user!!.id)
    c.ok()
}

private fun Router.likeComment(c: Call, like: Boolean) {
    val comment = state.comments.firstOrNull { it.id == c.long("id") } ?: throw BadRequest("No comment ${c.param("id")}")
    if (like) comment.likes.add(c.user!!.id) else comment.likes.remove(c.user!!.id)
    c.ok()
}

private fun likeJson(messageId: Long, user: User) =
    obj("MessageId" to messageId, "OneUserId" to user.id, "UserName" to user.name, "UserPicUrl" to user.image)

private fun translated(comment: Comment, lang: String) =
    obj("Id" to comment.id, "Comment" to if (comment.language == lang) comment.text else "[$lang] ${comment.text}")

fun State.socialMetadata(cardId: Long, user: User): JsonObject {
    val likers = cardLikes[cardId] ?: emptySet<Long>()
    return obj(
        "CardId" to cardId.toString(), "LikedByUser" to (user.id in likers), "LikesCount" to likers.size,
        "CommentsCount" to comments.count { it.cardId == cardId && it.parentId == null }
    )
}

fun State.channelFor(channel: JsonObject, user: User): JsonObject = channel.copy().also {
    it["Subscribed"] = channel["Mandatory"] == true || asLong(channel["Id"]) in user.subscribedChannels
}

fun State.commentJson(comment: Comment, viewer: User): JsonObject {
    val author = user(comment.userId)
    return obj(
        "Id" to comment.id, "Comment" to comment.text, "Timestamp" to iso(comment.time), "LikeCount" to comment.likes.size,
        "ReplyCount" to comments.count { it.parentId == comment.id }, "HasLiked" to (viewer.id in comment.likes),
        "LanguageCode" to comment.language, "OneUserId" to comment.userId, "UserName" to author?.name, "UserPicUrl" to author?.image
    )
}

fun State.addComment(cardId: Long, parentId: Long?, user: User, text: String): Comment =
    Comment(newId(), cardId, parentId, user.id, text, System.currentTimeMillis()).also { comments.add(it) }

fun State.addPost(user: User, message: String, imageUrl: String?, question: Boolean): StoredCard {
    if (message.isBlank() && imageUrl == null) throw BadRequest("A post needs text or a picture")
    val title = if (question) "${user.name} asked a question" else "${user.name} shared a post"
    val data = obj("message" to message, "imageUrl" to imageUrl, "isQuestion" to question, "SocialMetadata" to null)
    return addCard("demo.post", title, user, data)
}

/** Stores an uploaded file; the URL this server serves it from. */
fun State.saveUpload(part: Part): String {
    val ext = part.fileName?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.isNotEmpty() } ?: "jpg"
    val name = "${randomString(9)}.$ext"
    uploads[name] = Upload(part.contentType ?: "application/octet-stream", part.data)
    return "$baseUrl/media/uploads/$name"
}

fun State.badges(user: User) = listOf(
    obj("Headline" to "Tracked 50,000 steps in a week", "ImageUrl" to "$baseUrl/media/images/badge-steps.png",
        "TimeStamp" to iso(System.currentTimeMillis() - 5 * DAY), "Title" to "Step master"),
    obj("Headline" to "Welcome, ${user.firstName}", "ImageUrl" to "$baseUrl/media/images/badge-welcome.png",
        "TimeStamp" to iso(System.currentTimeMillis() - 10 * DAY), "Title" to "First steps")
)

fun State.seedSocial() {
    val (alex, sam, priya, jonas) = users.values.toList()
    val welcome = cards.last().id
    val first = addComment(welcome, null, sam, "Great to have everything in one place!")
    addComment(welcome, first.id, priya, "Agreed, the chat is handy.")
    addComment(welcome, null, alex, "Where do I find the travel app?")
    addComment(welcome, first.id, jonas, "Willkommen an Bord!").language = "de"
    first.likes.add(jonas.id)
    cardLikes[welcome] = linkedSetOf(sam.id, priya.id)
}
