// Stand-in back end: cards and apps. Card definitions, cards and streams (hub, tasks, favourites,
// user and channel feeds, activities), bookmarks, dismiss, the app catalogue, micro-app definitions,
// execute/method against the server's own data, and the share metric.
package stubs.server

import com.beust.klaxon.JsonObject

/** A card as stored. Activity cards (trackers, surveys) are not in the hub; their `$one` data is built per user. */
class StoredCard(val id: Long, val json: JsonObject, val trackerId: String? = null) {
    val appId get() = json["AppId"] as String
}

fun Router.cardRoutes() {
    get("app/cards") { c -> c.reply(arrOf(state.definitions)) }
    get("cards/definition/{id}") { c -> replyDefinition(c, c.param("id")) }
    get("app/card/{id}/{lang}") { c -> replyDefinition(c, c.param("id")) }

    // Streams: no filter (hub), tasks, fav, user:{id}, channel:{id}.
    get("cards/sync") { c ->
        val user = c.user!!
        val filter = c.query["filter"] ?: ""
        val open = state.cards.filter { it.trackerId == null && it.id !in user.dismissed && (it.json["State"] as? Int ?: 0) == 0 }
        val list = when {
            filter == "" -> open
            filter == "tasks" -> open.filter { state.definition(it.appId)?.get("CardType") == 0 }
            filter == "fav" -> state.cards.filter { it.id in user.favorites }
            filter.startsWith("user:") -> state.cards.filter { (it.json["Actor"] as? JsonObject)?.get("OneUserId")?.let(::asLong) == filter.substringAfter(":").toLongOrNull() }
            filter.startsWith("channel:") -> state.cards.filter { (it.json["Channel"] as? JsonObject)?.get("Id")?.let(::asLong) == filter.substringAfter(":").toLongOrNull() }
            else -> throw BadRequest("Unknown filter $filter")
        }
        val count = c.query["count"]?.toIntOrNull() ?: 50
        c.reply(obj("List" to arrOf(list.take(count).map { state.cardFor(it, user) }), "SyncToken" to state.syncToken.toString()))
    }

    get("cards/card/{id}") { c ->
        val card = state.card(c.long("id"))
        if (card == null) c.error(404, "No card ${c.param("id")}") else c.reply(state.cardFor(card, c.user!!))
    }

    // Activities stream (the app calls it on the ONE gateway, which is this server, without a token).
    get("oneedge/cards", auth = false) { c ->
        val user = optionalUser(c) ?: state.users.values.first()
        c.reply(obj("List" to arrOf(state.cards.filter { it.trackerId != null }.map { state.cardFor(it, user) })))
    }

    // Bookmarks: the body is the card id.
    post("cards/favorites") { c ->
        c.user!!.favorites.add(bodyCardId(c))
        c.reply(true)
    }
    delete("cards/favorites") { c ->
        c.user!!.favorites.remove(bodyCardId(c))
        c.reply(true)
    }

    // Dismiss a card (numeric id) or complete an activity (any other id).
    post("cards/dismiss/{id}") { c ->
        c.param("id").toLongOrNull()?.let { c.user!!.dismissed.add(it) }
        c.reply(true)
    }

    get("app/categories") { c ->
        c.reply(
            arr(
                obj(
                    "Id" to 1, "Name" to "Tools", "Items" to arrOf(state.apps.map {
                        obj(
                            "Image" to "${state.baseUrl}/applications/${it["Id"]}/icon.png", "Text" to it["Name"],
                            "AppId" to it["Id"], "CategoryAppId" to it["CategoryAppId"], "AppVersion" to it["Version"],
                            "FullIcon" to false, "RoutingId" to it["RoutingId"]
                        )
                    })
                )
            )
        )
    }

    get("app/definition/routing/{routingId}/{lang}") { c ->
        val app = state.apps.firstOrNull { (it["RoutingId"] as String?).equals(c.param("routingId"), ignoreCase = true) }
        if (app == null) c.error(404, "No app for routing id ${c.param("routingId")}") else c.reply(app)
    }
    get("app/definition/{appId}/{version}/{lang}/{n}") { c ->
        val app = state.app(c.param("appId"))
        if (app == null) c.error(404, "No app ${c.param("appId")}") else c.reply(app)
    }

    post("execute/method") { c -> c.reply(state.executeMethod(c.obj(), c.user!!)) }

    post("badging/clientmetric") { c ->
        state.metrics.add(c.obj())
        c.ok()
    }
}

private fun Router.replyDefinition(c: Call, id: String) {
    val definition = state.definition(id)
    if (definition == null) c.error(404, "No card definition $id") else c.reply(definition)
}

private fun bodyCardId(c: Call): Long = asLong(c.json()) ?: throw BadRequest("Body must be a card id")

/** The user of a valid Bearer token, if the call has one (for routes that need none). */
fun Router.optionalUser(c: Call): User? =
    c.header("Authorization")?.substringAfter("Bearer ", "")?.trim()?.takeIf { it.isNotEmpty() }?.let { state.userForToken(it) }

fun State.definition(id: String) = definitions.firstOrNull { it["Id"] == id }
fun State.app(id: String) = apps.firstOrNull { (it["Id"] as String).equals(id, ignoreCase = true) }
fun State.card(id: Long) = cards.firstOrNull { it.id == id }

/** A card as a user sees it: bookmark, social counts and (for activities) the user's `$one` data. */
fun State.cardFor(card: StoredCard, user: User): JsonObject {
    val out = card.json.copy()
    out["IsFavorite"] = card.id in user.favorites
    val data = out["Data"] as? JsonObject ?: return out
    if (data.containsKey("SocialMetadata")) data["SocialMetadata"] = socialMetadata(card.id, user)
    card.trackerId?.let { id -> trackers.firstOrNull { it.activityId == id }?.let { data["\$one"] = oneData(it, user) } }
    return out
}

fun State.addCard(appId: String, title: String, actor: User, data: JsonObject, channelId: Long? = null, ageMillis: Long = 0, trackerId: String? = null): StoredCard {
    val id = (cards.maxOfOrNull { it.id } ?: 100L) + 1
    val channel = channels.firstOrNull { it["Id"] == channelId }
    val json = obj(
        "Id" to id, "AppId" to appId, "State" to 0, "LanguageCode" to "en", "AppVersion" to "1", "CategoryApplicationId" to 7,
        "CardDate" to iso(System.currentTimeMillis() - ageMillis), "Expires" to null, "Title" to title,
        "CardTypeLabel" to null, "CardActionLabel" to null, "Important" to "false",
        "Actor" to obj("DisplayName" to actor.name, "Email" to actor.email, "PicUrl" to actor.image, "OneUserId" to actor.id),
        "Data" to data, "IsDirty" to false,
        "Channel" to channel?.let { obj("Id" to it["Id"], "Name" to it["Name"]) }, "IsFavorite" to false
    )
    val card = StoredCard(id, json, trackerId)
    cards.add(0, card)
    return card
}

fun State.seedCards() {
    sampleDefinitions.forEach { definitions.add(parseJson(it) as JsonObject) }
    sampleApps.forEach { apps.add(parseJson(it.replace("BASE_URL", baseUrl)) as JsonObject) }
    listOf(1L to "Company News", 2L to "Engineering", 3L to "Social Club").forEach { (id, name) ->
        channels.add(
            obj(
                "Id" to id, "Name" to name, "Description" to "Posts from $name.",
                "Image" to "$baseUrl/media/images/channel-$id.png", "Banner" to "$baseUrl/media/images/channel-banner-$id.png",
                "Mandatory" to (id == 1L)
            )
        )
    }
    val (alex, sam, priya, jonas) = users.values.toList()
    fun news(headline: String, body: String, image: String?) =
        obj("headline" to headline, "body" to body, "imageUrl" to image, "SocialMetadata" to null)
    // Oldest first (the welcome card is 101): addCard puts each new card at the top.
    addCard("demo.news", "Welcome to the new app", jonas, news("Welcome!", "Everything you need for work, in one place.", "$baseUrl/media/images/welcome.png"), 1, 3 * DAY)
    addCard("demo.task", "Approve travel request", sam, obj("details" to "Sam Lee: Berlin to Paris, 12 to 14 May.", "status" to "Open"), null, 2 * DAY)
    addCard("demo.news", "Quarterly results are out", sam, news("Quarterly results", "Sales grew by 8 percent.", "$baseUrl/media/images/results.png"), 1, DAY + 3600_000)
    addCard("demo.task", "Review the holiday plan", priya, obj("details" to "Priya Shah asks for a review of the team holiday plan.", "status" to "Open"), null, DAY)
    addCard("demo.news", "Team lunch on Friday", priya, news("Team lunch", "Meet at 12:30 in the canteen.", null), 3, 3600_000)
    addCard("demo.news", "New build pipeline", alex, news("Faster builds", "The build now takes half the time.", null), 2, 1800_000)
    notes.add(obj("title" to "Bring the slides on Monday", "author" to sam.name))
    notes.add(obj("title" to "The coffee machine is fixed", "author" to priya.name))
}

/** Runs a micro-app or card method ("<ViewModel>_<Action>") against the server's data. */
fun State.executeMethod(call: JsonObject, user: User): JsonObject {
    val name = call["MethodName"] as String? ?: ""
    val params = call["MethodParams"] as? JsonObject ?: JsonObject()
    fun notes() = arrOf(notes.map { it.copy() })
    return when (name) {
        "MainVM_Load" -> obj("MethodParams" to obj("items" to notes()))
        "MainVM_Add" -> {
            val text = (params["text"] as String?)?.trim()
            if (text.isNullOrEmpty()) return methodError("A note needs some text.", 400)
            notes.add(obj("title" to text, "author" to user.name))
            obj("MethodParams" to obj("text" to "", "items" to notes()))
        }
        "MainVM_Search" -> {
            val query = (params["query"] as String?)?.trim().orEmpty()
            obj("MethodParams" to obj("query" to query, "items" to arrOf(notes.filter { (it["title"] as String).contains(query, ignoreCase = true) }.map { it.copy() })))
        }
        "MainVM_Fail" -> methodError("The notes system is not reachable right now.", 503)
        "ShowcaseVM_Load" -> obj("MethodParams" to obj(
            "name" to user.firstName, "price" to 1234.5, "subscribed" to false, "dueDate" to "2026-05-12T00:00:00",
            "colours" to arr(obj("name" to "Red"), obj("name" to "Green"), obj("name" to "Blue")),
            "done" to 3, "total" to 8, "pollMode" to 0,
            "choices" to arr(choice("Tea"), choice("Coffee")),
            "imageUrl" to "$baseUrl/media/images/welcome.png", "chartUrl" to "$baseUrl/media/images/chart.png",
            "latitude" to "52.52", "longitude" to "13.40", "day" to "", "days" to "[]",
            "rangeStart" to iso(System.currentTimeMillis() - 14 * DAY).take(10), "rangeEnd" to iso(System.currentTimeMillis() + 14 * DAY).take(10),
            "tasks" to arr(obj("title" to "Book the room"), obj("title" to "Order lunch"))))
        "ActionsVM_Load" -> obj("MethodParams" to obj(
            "status" to "Open", "cardId" to cards.last().id, "chatId" to 1, "email" to "help@example.com", "phone" to "+49 30 1234567"))
        "ActionsVM_Approve" -> obj("MethodParams" to obj("status" to "Approved by ${user.firstName}"))
        "ActionsVM_Reject" -> obj("MethodParams" to obj("comment" to params["comment"], "status" to "Rejected: ${params["comment"]}"))
        "ActionsVM_Keep" -> obj("MethodParams" to obj("status" to "Kept"))
        "ActionsVM_Broken" -> methodError("The approval system is down.", 500)
        "TaskVM_Approve", "TaskVM_Reject" -> {
            val card = asLong(call["CardId"])?.let { card(it) } ?: return methodError("Unknown card.", 404)
            val approved = name.endsWith("Approve")
            val status = if (approved) "Approved" else "Rejected"
            (card.json["Data"] as JsonObject)["status"] = status
            card.json["State"] = if (approved) 2 else 1
            obj("MethodParams" to obj("status" to status), "CardState" to card.json["State"])
        }
        "BadgesVM_Load" -> obj("MethodParams" to obj("badges" to arrOf(badges(user).map {
            obj("title" to it["Title"], "headline" to it["Headline"], "imageUrl" to it["ImageUrl"])
        })))
        else -> methodError("Unknown method $name.", 404)
    }
}

private fun choice(label: String) =
    obj("ChoiceLabel" to label, "Selected" to false, "UserEditable" to false, "UserEditableCharacterLimit" to 0, "Value" to label)

private fun methodError(message: String, code: Int) =
    obj("Error" to obj("Message" to message, "StatusCode" to code, "SystemName" to "Demo"))
