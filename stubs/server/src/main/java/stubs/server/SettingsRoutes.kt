// Stand-in back end: settings, push and notifications. Push subscription (OLD api), push categories,
// back-end systems and their credentials, the notification centre list.
package stubs.server

fun Router.settingsRoutes() {
    // OLD api (/2013-01/): body {"token","deviceType","deviceId","brand"}; the app wants the body `true`.
    post("SubscribeToPush") { c ->
        c.user!!.pushSubscription = c.obj()
        c.reply(true)
    }
    post("UnSubscribeFromPush") { c ->
        c.user!!.pushSubscription = null
        c.reply(true)
    }
    post("RefreshToken") { c ->
        c.user!!.pushSubscription = c.obj()
        c.reply(true)
    }

    get("profile/subscribed/2") { c -> c.reply(obj(*c.user!!.pushCategories.toList().toTypedArray())) }

    // Category numbers are the app's PushCategory ordinals: 1 CommentOnMyCard, 3 ChatMessage, 4 Mention.
    post("profile/subscribe/{category}/2") { c ->
        val key = when (c.long("category")) {
            1L -> "CommentOnMyCard"
            3L -> "ChatMessage"
            4L -> "Mention"
            else -> throw BadRequest("Unknown push category ${c.param("category")}")
        }
        c.user!!.pushCategories[key] = asBool(c.json()) ?: throw BadRequest("Body must be true or false")
        c.reply(true)
    }

    get("endpoint/forUser") { c ->
        val user = c.user!!
        c.reply(
            obj(
                "SuccessfullyConnectedToHub" to true,
                "ApiLevel" to 3,
                "Endpoints" to arrOf(state.systems.map { (name, image) ->
                    obj(
                        "EndpointName" to name, "EndpointImageUrl" to image,
                        "CredentialState" to if (name in user.credentials) "LogonSavedAndValid" else "NoLogonSaved"
                    )
                })
            )
        )
    }

    post("credential/setcredentials") { c ->
        val body = c.obj()
        val system = body["systemId"] as String? ?: ""
        val userName = body["username"] as String? ?: ""
        val password = body["password"] as String? ?: ""
        when {
            system !in state.systems -> c.reply(obj("Success" to false, "Message" to "Unknown system $system."))
            userName.isBlank() || password.isEmpty() ->
                c.reply(obj("Success" to false, "Message" to "User name and password must not be empty."))
            else -> {
                c.user!!.credentials[system] = userName
                c.reply(obj("Success" to true, "Message" to null))
            }
        }
    }

    delete("credential/{system}") { c ->
        if (c.user!!.credentials.remove(c.param("system")) == null) c.error(404, "No credentials saved for ${c.param("system")}")
        else c.noContent()
    }

    // The notification centre (the app's NotificationCenterService is missing; this path is the stand-in's).
    get("notifications") { c ->
        val start = c.query["start"]?.toIntOrNull() ?: 0
        val count = c.query["count"]?.toIntOrNull() ?: 50
        val page = state.notifications.drop(start).take(count)
        c.reply(
            obj(
                "ElapsedMilliseconds" to 3, "SyncToken" to state.syncToken.toString(),
                "StartIndex" to start, "Count" to page.size, "List" to arrOf(page)
            )
        )
    }
}

fun State.seedSettings() {
    notifications.add(
        obj(
            "Id" to newId(), "Date" to iso(System.currentTimeMillis() - DAY), "Title" to "Welcome to the app",
            "Description" to "Read the welcome card to get started.", "CardId" to 101L, "ChatChannelId" to 0L, "ChatMessageId" to 0L
        )
    )
    notifications.add(
        0, obj(
            "Id" to newId(), "Date" to iso(System.currentTimeMillis() - 3600_000), "Title" to "New message in Project Falcon",
            "Description" to "Sam Lee: The demo build is ready.", "CardId" to 0L, "ChatChannelId" to 1L, "ChatMessageId" to 0L
        )
    )
}
