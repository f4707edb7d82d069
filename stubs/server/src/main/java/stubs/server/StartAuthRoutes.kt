// Stand-in back end: start and sign-in. The sign-in page, token refresh, start-up data, terms of use,
// session and usage logs, branding and program codes, the web session cookie and link tracking.
package stubs.server

import com.beust.klaxon.JsonObject

/** Test hook: changes the token JSON that the sign-in page hands to the app, e.g. a short `contentAccessAllowedFor`. */
var adjustSignInToken: (JsonObject) -> Unit = {}

fun Router.startAuthRoutes() {
    // The stand-in sign-in page: it issues a token for the e-mail in `id` and hands it to the app.
    get("account/signin", auth = false) { c ->
        val email = c.query["id"] ?: ""
        val token = toJson(state.signIn(email).also(adjustSignInToken)).replace("</", "<\\/")
        c.html(
            """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Sign in</title></head>
<body>
<h1>Sign in</h1>
<form><input id="username" type="text" value=""><input id="Email" type="email" value=""></form>
<p>Signing in ${escapeHtml(email)}.</p>
<script id="token" type="application/json">$token</script>
<script>
  var token = JSON.parse(document.getElementById('token').textContent);
  window.external.notify(JSON.stringify(token));
</script>
</body></html>"""
        )
    }

    get("account/changepassword", auth = false) { c ->
        c.html(
            """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Change password</title></head>
<body><h1>Change password</h1><p>Account: ${escapeHtml(c.query["id"] ?: "")}</p>
<form><input id="password" type="password"><input id="confirm" type="password"><button>Save</button></form>
</body></html>"""
        )
    }

    post("token/refresh", auth = false) { c ->
        val body = c.obj()
        val token = state.refresh(body["refreshTokenId"] as String?, body["accessToken"] as String?)
        if (token == null) c.reply(obj("error" to "Unknown refresh token.", "statusCode" to 401), 401)
        else c.reply(token)
    }

    get("app/startup") { c -> c.reply(state.startupData(c.user!!)) }

    get("terms/current") { c -> c.reply(state.terms()) }

    post("terms/accept/{version}") { c ->
        if (c.long("version").toInt() != state.termsVersion) c.error(400, "Unknown terms version")
        else {
            c.user!!.termsAccepted = state.termsVersion
            c.ok()
        }
    }

    any("app/logsession") { c ->
        state.sessions.add(c.obj().also { it["UserId"] = c.user!!.id })
        c.ok()
    }

    any("app/logusage") { c ->
        state.usageCalls++
        c.ok()
    }

    get("branding/{code}", auth = false) { c ->
        if (!c.param("code").equals("demo", ignoreCase = true)) c.error(404, "Unknown program code")
        else c.reply(state.programDetails())
    }

    get("app/programcodes", auth = false) { c ->
        c.reply(arr(obj("Name" to "Demo Company", "Code" to "demo"), obj("Name" to "Example Works", "Code" to "example")))
    }

    // Web session cookie: the app takes the text between the first quote and the next semicolon.
    get("cslogin", auth = false) { c -> c.text("\"StubSession=${state.randomString(12)}; path=/\"") }

    get("track/{trackId}", auth = false) { c -> c.ok() }
}

fun State.startupData(user: User): JsonObject {
    fun tab() = obj("Hidden" to false, "CustomName" to null)
    return obj(
        "SupportMail" to "support@example.com",
        "BriribexAccountId" to 42,
        "EmployerId" to 7,
        "OfflineClientSupport" to true,
        "injectUserID" to true,
        "EnablePoints" to true,
        "EnableBadges" to true,
        "EnableSocial" to true,
        "EnableSearch" to true,
        "EnableChatAttachments" to true,
        "EnablePersistImages" to false,
        "EnableChat" to true,
        "EnableMyActivities" to true,
        "AppStyle" to obj(
            "TabSettings" to obj(
                "Hub" to tab(), "DiscoverActivities" to tab(), "Tasks" to tab(),
                "Chat" to tab(), "Notifications" to tab(), "Apps" to tab()
            ),
            "PrimaryColor" to obj("R" to 0, "G" to 94, "B" to 184),
            "TintColor" to obj("R" to 255, "G" to 255, "B" to 255),
            "CompanyLogo" to "$baseUrl/media/images/logo.png",
            "CompanyLogo2" to null
        ),
        "PinLockSupport" to obj("Enabled" to true),
        "RequireTerms" to (user.termsAccepted < termsVersion),
        "ServerVersion" to "stub-1.0",
        "EnableChatCreation" to true,
        "ReportAbuseEmail" to "abuse@example.com",
        "ApprovedDomains" to obj("BriribexClassicApis" to baseUrl, "BriribexONEGateway" to baseUrl, "BriribexOneBase" to baseUrl),
        "UserInfo" to obj(
            "FirstName" to user.profile["FirstName"], "LastName" to user.profile["LastName"], "FullName" to user.name,
            "ImageUrl" to user.image, "OneUserId" to user.id, "CompanyName" to "demo", "CompanyDisplayName" to "Demo Company"
        )
    )
}

fun State.terms() = obj(
    "Version" to termsVersion,
    "Title" to "Terms of use",
    "Content" to "<html><body><h2>Terms of use</h2><p>This app is for the staff of Demo Company.</p>" +
        "<p>Keep what you read here inside the company.</p></body></html>",
    "Language" to "en"
)

fun State.programDetails() = obj(
    "corp" to "demo", "imageUrl" to "$baseUrl/media/images/logo.png", "watermark" to "name@example.com",
    "description" to "The staff app of Demo Company", "injectUserID" to true, "briribexONETenant" to false,
    "briribexONEDomain" to null
)

fun escapeHtml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
