// Stand-in back end: the in-memory store. It holds the sample data (seeded by each area's file),
// what the app sent (`requests` and the per-area data) and the test hooks.
package stubs.server

import com.beust.klaxon.JsonObject
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64

class User(val id: Long, val email: String, firstName: String, lastName: String, title: String, baseUrl: String) {
    /** The profile as `users/profile/{id}` answers it; `PUT users/profile/me` edits it. */
    val profile = obj(
        "OneUserId" to id, "FirstName" to firstName, "LastName" to lastName, "DisplayName" to "$firstName $lastName",
        "Email" to email, "ContactEmail" to email, "Image" to "$baseUrl/media/images/avatar-$id.png",
        "Banner" to "$baseUrl/media/images/banner-$id.png", "Title" to title, "AboutMe" to "Hello, I am $firstName.",
        "Department" to "Operations", "Location" to "Berlin", "Skills" to "Planning", "Phone" to "+49 30 5550$id",
        "Expertise" to "Teamwork", "ModifiedDate" to iso(System.currentTimeMillis()), "Revision" to "1", "EnableChat" to true
    )
    val firstName get() = profile["FirstName"] as String? ?: ""
    val name get() = profile["DisplayName"] as String? ?: email
    val image get() = profile["Image"] as String?

    var termsAccepted = 0
    /** Last push subscription body (`/2013-01/SubscribeToPush`), null after unsubscribe. */
    var pushSubscription: JsonObject? = null
    val pushCategories = linkedMapOf("CommentOnMyCard" to true, "ChatMessage" to true, "Mention" to false)
    /** Back-end system name to saved user name. */
    val credentials = linkedMapOf<String, String>()
    val favorites = linkedSetOf<Long>()
    val dismissed = linkedSetOf<Long>()
    val subscribedChannels = linkedSetOf(1L, 2L)
    var points = 120
}

class IssuedToken(val value: String, val userId: Long, val expires: Long, var expired: Boolean = false)

class Recorded(
    val method: String, val path: String, val query: Map<String, String>, val body: String,
    val status: Int, val userId: Long?
) {
    override fun toString() = "$method $path $query $status $body"
}

class State(val baseUrl: String) {
    /** System.nanoTime of the last request's arrival or answer: the test device waits for the app's calls to go quiet. */
    @Volatile var lastActivity = 0L
    val users = linkedMapOf<Long, User>()
    val tokens = linkedMapOf<String, IssuedToken>()
    val refreshTokens = linkedMapOf<String, Long>()
    /** Every call the server answered, in order. */
    val requests = mutableListOf<Recorded>()
    private val random = SecureRandom()
    private var nextId = 5000L

    // Start and settings
    val termsVersion = 1
    /** The tabs (TabSettings keys) that the start-up data hides; the setting `-Dstub.hideDiscover=true` hides Discover. */
    val hiddenTabs = mutableSetOf<String>().apply { if (System.getProperty("stub.hideDiscover").toBoolean()) add("DiscoverActivities") }
    val sessions = mutableListOf<JsonObject>()
    var usageCalls = 0
    val notifications = mutableListOf<JsonObject>()
    val systems = linkedMapOf("Travel" to "$baseUrl/media/images/system-travel.png", "Payroll" to "$baseUrl/media/images/system-payroll.png")
    var syncToken = 1L

    // Cards, apps, social
    val definitions = mutableListOf<JsonObject>()
    val apps = mutableListOf<JsonObject>()
    val cards = mutableListOf<StoredCard>()
    val channels = mutableListOf<JsonObject>()
    val comments = mutableListOf<Comment>()
    val cardLikes = linkedMapOf<Long, MutableSet<Long>>()
    val notes = mutableListOf<JsonObject>()
    val metrics = mutableListOf<JsonObject>()
    val uploads = linkedMapOf<String, Upload>()

    // Chat, trackers, surveys, video
    val chats = mutableListOf<ChatChannel>()
    val trackers = mutableListOf<Tracker>()
    val surveys = mutableListOf<Survey>()
    val videoProgress = linkedMapOf<String, Long>()

    init {
        listOf(
            Triple("alex.morgan@example.com", "Alex Morgan", "Product Manager"),
            Triple("sam.lee@example.com", "Sam Lee", "Software Engineer"),
            Triple("priya.shah@example.com", "Priya Shah", "Designer"),
            Triple("jonas.berg@example.com", "Jonas Berg", "HR Partner")
        ).forEachIndexed { i, (email, name, title) ->
            users[1001L + i] = User(1001L + i, email, name.substringBefore(" "), name.substringAfter(" "), title, baseUrl)
        }
        seedSettings()
        seedCards()
        seedSocial()
        seedChat()
        seedTrackers()
        users.values.forEach { joinSampleChats(it) }
    }

    fun newId(): Long = ++nextId

    fun randomString(bytes: Int): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also { random.nextBytes(it) })

    fun user(id: Long): User? = users[id]

    /** The user with this e-mail; a new one (with the sample chats) if the address is unknown. */
    fun userForEmail(email: String): User {
        val address = email.trim().lowercase()
        users.values.firstOrNull { it.email == address }?.let { return it }
        val local = address.substringBefore("@").split('.', '_', '-').filter { it.isNotEmpty() }
        val first = local.getOrNull(0)?.replaceFirstChar { it.uppercase() } ?: "User"
        val last = local.getOrNull(1)?.replaceFirstChar { it.uppercase() } ?: "Example"
        val id = (users.keys.maxOrNull() ?: 1000L) + 1
        val user = User(id, address, first, last, "Team member", baseUrl)
        users[id] = user
        joinSampleChats(user)
        return user
    }

    /**
     * Issues an access token and a refresh id for the user; the token JSON the app stores. It lives for
     * the seconds of the setting `stub.tokenLifetime` and allows content without the server for those
     * of `stub.contentAccess` (a day each by default).
     */
    fun issueToken(user: User): JsonObject {
        val token = randomString(32)
        val refreshId = randomString(16)
        val expires = Instant.now().epochSecond + Integer.getInteger("stub.tokenLifetime", 24 * 3600)
        tokens[token] = IssuedToken(token, user.id, expires)
        refreshTokens[refreshId] = user.id
        return obj(
            "tokenType" to "jwt", "securityToken" to token, "refreshTokenId" to refreshId, "expires" to expires,
            "contentAccessAllowedFor" to Integer.getInteger("stub.contentAccess", 86400), "changePasswordAllowed" to true, "error" to null, "statusCode" to 200
        )
    }

    /** The sign-in result for an e-mail: a token JSON, or one with an `error` if the address contains "fail". */
    fun signIn(email: String): JsonObject {
        if (email.contains("fail", ignoreCase = true)) {
            return obj(
                "tokenType" to null, "securityToken" to null, "refreshTokenId" to null, "expires" to 0,
                "error" to "The account $email could not be signed in.", "statusCode" to 401
            )
        }
        return issueToken(userForEmail(email))
    }

    /** A new token for a refresh id this server issued (each id is used once), or null. */
    fun refresh(refreshId: String?, accessToken: String?): JsonObject? {
        val userId = refreshTokens.remove(refreshId ?: return null) ?: return null
        accessToken?.let { tokens[it]?.expired = true }
        return issueToken(users.getValue(userId))
    }

    /** The user of a token this server issued that is neither marked expired nor past its time. */
    fun userForToken(token: String): User? {
        val t = tokens[token] ?: return null
        if (t.expired || t.expires < Instant.now().epochSecond) return null
        return users[t.userId]
    }

    // Test hooks

    /** Marks every issued token expired: the next call with one answers 511 and the app refreshes. */
    @Synchronized
    fun expireTokens() {
        tokens.values.forEach { it.expired = true }
    }

    /** Adds an entry to the notification centre (shown to every user); returns it. */
    @Synchronized
    fun addNotification(title: String, description: String? = null, cardId: Long = 0, chatChannelId: Long = 0, chatMessageId: Long = 0): JsonObject {
        val n = obj(
            "Id" to newId(), "Date" to iso(System.currentTimeMillis()), "Title" to title, "Description" to description,
            "CardId" to cardId, "ChatChannelId" to chatChannelId, "ChatMessageId" to chatMessageId
        )
        notifications.add(0, n)
        syncToken++
        return n
    }

    fun record(call: Call) {
        val multipart = call.header("Content-Type")?.startsWith("multipart/") == true
        val body = if (multipart) "<multipart, ${call.body.size} bytes>" else call.text
        requests.add(Recorded(call.method, call.path, call.query, body, call.status, call.user?.id))
    }

    /** Calls recorded for a path (ignoring case), e.g. `requestsTo("app/startup")`. */
    @Synchronized
    fun requestsTo(path: String): List<Recorded> = requests.filter { it.path.equals(path, ignoreCase = true) }
}

class Upload(val contentType: String, val data: ByteArray)

private val isoFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)

/** A UTC date the app's StringUtils.parseDate reads, e.g. 2024-01-31T10:00:00Z. */
fun iso(millis: Long): String = isoFormat.format(Instant.ofEpochMilli(millis))

const val DAY = 24 * 3600 * 1000L
