// Stand-in back end: trackers and surveys. Activity data (OneData) per user, tracking with daily
// limits, joining, leaderboards; surveys and quizzes with their answers. All of these are absolute
// URLs carried in the data: {base}/trackers/{activityId}[/track|/join|/leaderboard] and {base}/surveys/{id}.
package stubs.server

import com.beust.klaxon.JsonObject
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class Tracker(
    val activityId: String, val kind: String, val title: String, val description: String, val unit: String,
    val goal: Int, val recurrence: String, val needsJoin: Boolean, val categoryType: String,
    val listeningToolUrl: String? = null, val reward: Int = 50,
    /** A learning item: a partner activity whose page (`{link}/learn`) the app opens to track it. */
    val learning: Boolean = false
) {
    /** User id to privacy flag (0 public, 1 private). */
    val joined = linkedMapOf<Long, Int>()
    val entries = mutableListOf<TrackEntry>()
}

class TrackEntry(val id: Int, val userId: Long, val day: LocalDate, val value: Double)

class Survey(val id: String, val trackerId: String, val template: JsonObject, val correct: Map<String, Set<Int>>) {
    /** User id to answered questions by externalId. */
    val answers = linkedMapOf<Long, LinkedHashMap<String, JsonObject>>()
    val quiz get() = template["type"] == "Quiz"
}

fun Router.trackerRoutes() {
    get("trackers/{id}") { c -> c.reply(state.oneData(tracker(c), c.user!!)) }

    // Body: the joinActivityPayload plus "privacyFlag".
    post("trackers/{id}/join") { c ->
        val tracker = tracker(c)
        tracker.joined[c.user!!.id] = (c.obj()["privacyFlag"] as? Number)?.toInt() ?: 0
        c.ok()
    }

    // Body: the trackingPayload with details {Date, Value, PreserveTime}.
    post("trackers/{id}/track") { c ->
        val tracker = tracker(c)
        val user = c.user!!
        val details = c.obj()["details"] as? JsonObject ?: throw BadRequest("The payload has no details")
        val today = LocalDate.now(ZoneOffset.UTC)
        val day = parseDay(details["Date"]) ?: today
        val value = if (tracker.kind == "addallnumbers") {
            (details["Value"] as? Number)?.toDouble() ?: (details["Value"] as? String)?.toDoubleOrNull() ?: throw BadRequest("Value missing")
        } else 1.0
        val mine = tracker.entries.filter { it.userId == user.id }
        val limit = dailyLimit(tracker)
        when {
            tracker.needsJoin && user.id !in tracker.joined -> throw BadRequest("Join the activity first")
            day.isAfter(today) -> throw BadRequest("Days in the future cannot be tracked")
            day.isBefore(startDate()) -> throw BadRequest("The activity had not started on $day")
            value <= 0 -> throw BadRequest("The value must be above zero")
            tracker.kind == "onetimeevent" && mine.isNotEmpty() -> throw BadRequest("Already done")
            tracker.kind == "yesnodaily" && mine.any { it.day == day } -> throw BadRequest("Already tracked on $day")
            limit != null && mine.filter { it.day == day }.sumOf { it.value } + value > limit ->
                throw BadRequest("The daily limit is ${limit.toInt()} ${tracker.unit}")
        }
        state.track(tracker, user, day, value)
        c.reply(state.oneData(tracker, user))
    }

    get("trackers/{id}/leaderboard") { c -> c.reply(state.leaderboard(tracker(c), c.user!!)) }

    // A learning item's page: its end is the link the app waits for, or the script's external.notify().
    get("trackers/{id}/learn", auth = false) { c ->
        val tracker = tracker(c)
        c.html("""<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>${tracker.title}</title></head>
<body><h1>${tracker.title}</h1><p>${tracker.description}</p>
<a href="tracker://LearningCompleteDone">I have finished</a>
<button onclick="window.external.notify('close')">Close</button></body></html>""")
    }

    get("surveys/{id}") { c -> c.reply(state.surveyFor(survey(c), c.user!!)) }

    // Body: the question with the user's isSelected / freeFormText.
    put("surveys/{id}/question/{externalId}") { c ->
        val survey = survey(c)
        val user = c.user!!
        val externalId = c.param("externalId")
        val question = c.obj()
        @Suppress("UNCHECKED_CAST")
        val questions = survey.template["questions"] as List<JsonObject>
        if (questions.none { it["externalId"] == externalId }) throw NotFound("No question $externalId")
        question["externalId"] = externalId
        if (survey.quiz) {
            (question["answers"] as? List<*>)?.filterIsInstance<JsonObject>()?.forEach {
                it["isCorrect"] = (it["answerId"] as? Number)?.toInt() in (survey.correct[externalId] ?: emptySet())
            }
        }
        val answered = survey.answers.getOrPut(user.id) { linkedMapOf() }
        answered[externalId] = question.copy()
        if (answered.size == questions.size) {
            val tracker = state.trackers.first { it.activityId == survey.trackerId }
            if (tracker.entries.none { it.userId == user.id }) state.track(tracker, user, LocalDate.now(ZoneOffset.UTC), 1.0)
        }
        c.reply(obj("question" to question, "progress" to state.surveyProgress(survey, user)))
    }

    delete("surveys/{id}/responses") { c ->
        val survey = survey(c)
        survey.answers.remove(c.user!!.id)
        state.trackers.first { it.activityId == survey.trackerId }.entries.removeAll { it.userId == c.user!!.id }
        c.ok()
    }
}

private fun Router.tracker(c: Call) = state.trackers.firstOrNull { it.activityId == c.param("id") } ?: throw NotFound("No activity ${c.param("id")}")
private fun Router.survey(c: Call) = state.surveys.firstOrNull { it.id == c.param("id") } ?: throw NotFound("No survey ${c.param("id")}")

/** The app's own daily limits: miles 32 (112 for bike), minutes 480, steps 64000. */
private fun dailyLimit(tracker: Tracker): Double? = when (tracker.unit) {
    "steps" -> 64000.0
    "minutes" -> 480.0
    "miles" -> if ("bike" in tracker.activityId) 112.0 else 32.0
    else -> null
}

private fun parseDay(value: Any?): LocalDate? {
    val s = (value as? String)?.trim() ?: return null
    if (Regex("""\d{4}-\d{2}-\d{2}.*""").matches(s)) return LocalDate.parse(s.substring(0, 10))
    return runCatching { LocalDate.parse(s.substringBefore(" "), DateTimeFormatter.ofPattern("M/d/yyyy")) }.getOrNull()
}

private fun startDate(): LocalDate = LocalDate.now(ZoneOffset.UTC).minusDays(14)
private fun weekStart(): LocalDate = LocalDate.now(ZoneOffset.UTC).with(DayOfWeek.MONDAY)
private fun isoDay(day: LocalDate) = iso(day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())

fun State.track(tracker: Tracker, user: User, day: LocalDate, value: Double) {
    val wasDone = progress(tracker, user) >= tracker.goal
    tracker.entries.add(TrackEntry((tracker.entries.maxOfOrNull { it.id } ?: 0) + 1, user.id, day, value))
    if (!wasDone && progress(tracker, user) >= tracker.goal) user.points += tracker.reward
}

/** The user's total in the current period (the week for weekly goals, everything otherwise). */
fun progress(tracker: Tracker, user: User): Double =
    tracker.entries.filter { it.userId == user.id && (tracker.recurrence != "Weekly" || !it.day.isBefore(weekStart())) }.sumOf { it.value }

fun State.oneData(t: Tracker, user: User): JsonObject {
    val link = "$baseUrl/trackers/${t.activityId}"
    val pendingJoin = t.needsJoin && user.id !in t.joined
    val total = progress(t, user)
    val progressState = when {
        pendingJoin -> "Accepting"
        total >= t.goal -> "Completed"
        else -> "Ongoing"
    }
    val mine = t.entries.filter { it.userId == user.id }.takeLast(20)
    return withoutNulls(obj(
        "content" to obj(
            "activityId" to t.activityId, "partner" to "${t.kind}.${if (t.learning) "learning" else "activity"}.${t.activityId}", "partnerLink" to link,
            "title" to t.title, "categoryType" to t.categoryType, "categoryLabel" to t.categoryType,
            "partnerContent" to obj(
                "shortDescription" to t.description,
                "longDescription" to "<p>${t.description}</p><p>Track your progress in the app.</p>",
                "strategyText" to "Small steps every day add up.",
                "joinActivityLink" to if (pendingJoin) "$link/join" else null,
                "joinActivityPayload" to if (pendingJoin) obj("activityId" to t.activityId) else null,
                "amountUnit" to t.unit, "buttonText" to if (t.learning) "Start learning" else null, "targetUrl" to if (t.learning) "$link/learn" else null,
                "listeningToolUrl" to t.listeningToolUrl, "showExtendedDescription" to false
            ),
            "featured" to obj("imageUrl" to "$baseUrl/media/images/featured-${t.activityId}.png"),
            "image" to obj("url" to "$baseUrl/media/images/activity-${t.activityId}.png", "smallUrl" to "$baseUrl/media/images/activity-${t.activityId}-small.png")
        ),
        "reward" to obj("value" to t.reward.toString(), "unit" to "points", "type" to "IncentivePoints", "rewardLink" to "$baseUrl/media/pages/welcome.html"),
        "activityProgress" to obj(
            "activityProgressLink" to link,
            "activityTarget" to obj("goal" to t.goal, "recurrence" to t.recurrence),
            "currentProgress" to obj(
                "progressState" to progressState,
                "trackingData" to obj(
                    "trackingActionList" to arrOf(mine.map {
                        obj("id" to it.id, "value" to it.value, "activityStartDateUTC" to isoDay(it.day), "activityEndDateUTC" to null)
                    }),
                    "trackingProgress" to arr(obj("start" to isoDay(weekStart()), "end" to isoDay(weekStart().plusDays(7)), "value" to total, "teamValue" to total))
                )
            )
        ),
        "tracking" to obj(
            "trackingUrl" to "$link/track", "trackingPayload" to obj("activityId" to t.activityId, "details" to obj()),
            "firstTrackableDate" to isoDay(startDate())
        ),
        "deviceTracking" to if (t.unit == "steps") obj("userDevices" to arr(), "connectYourDeviceLink" to "$baseUrl/media/pages/connect-device.html") else null,
        "targeting" to obj(
            "availability" to obj("recurrence" to t.recurrence, "startDate" to isoDay(startDate()), "endDate" to isoDay(startDate().plusDays(42)), "startDay" to 0, "endDay" to 6),
            "tags" to obj("dimensions" to arr("Wellbeing"), "topic" to arr(t.categoryType), "solution" to arr("Challenge"))
        ),
        "leaderboard" to if (t.unit == "steps") leaderboard(t, user) else null
    ))
}

/** The app's converters refuse a null Uri or date, so absent values are left out rather than sent as null. */
fun withoutNulls(o: JsonObject): JsonObject = JsonObject(LinkedHashMap(o.map.filterValues { it != null }.mapValues { (_, v) -> withoutNullsIn(v) }))
private fun withoutNullsIn(v: Any?): Any? = when (v) {
    is JsonObject -> withoutNulls(v)
    is List<*> -> arrOf(v.map { withoutNullsIn(it) })
    else -> v
}

private val sampleScores = mapOf(1002L to 42000.0, 1003L to 35500.0, 1004L to 12000.0)

fun State.leaderboard(t: Tracker, user: User): JsonObject {
    val ranked = users.values.map { it to (sampleScores[it.id] ?: 0.0) + progress(t, it) }
        .filter { it.second > 0 || it.first.id == user.id }.sortedByDescending { it.second }
    val entries = ranked.mapIndexed { i, (u, score) ->
        obj("avatarUrl" to (u.image ?: ""), "displayName" to u.name, "isUpdated" to false, "rank" to i + 1, "score" to score, "isTeamCaptain" to false)
    }
    return obj(
        "leaderboardsLink" to "$baseUrl/trackers/${t.activityId}/leaderboard",
        "top20Leaderboard" to obj("leaderboardEntries" to arrOf(entries.take(20)), "myEntry" to entries[ranked.indexOfFirst { it.first.id == user.id }]),
        "teamLeaderboard" to null, "teamViewLeaderboard" to null
    )
}

fun State.surveyProgress(survey: Survey, user: User): JsonObject {
    val answered = survey.answers[user.id] ?: emptyMap<String, JsonObject>()
    @Suppress("UNCHECKED_CAST")
    val total = (survey.template["questions"] as List<JsonObject>).size
    val correct = answered.values.count { q ->
        val chosen = (q["answers"] as? List<*>)?.filterIsInstance<JsonObject>()?.filter { it["isSelected"] == true }
            ?.mapNotNull { (it["answerId"] as? Number)?.toInt() }?.toSet()
        chosen == survey.correct[q["externalId"] as String]
    }
    return obj(
        "correctQuestionCount" to if (survey.quiz) correct else null,
        "answeredQuestionCount" to answered.size,
        "status" to when (answered.size) { 0 -> "NotStarted"; total -> "Completed"; else -> "InProgress" }
    )
}

fun State.surveyFor(survey: Survey, user: User): JsonObject {
    val out = survey.template.copy()
    val answered = survey.answers[user.id] ?: emptyMap<String, JsonObject>()
    @Suppress("UNCHECKED_CAST")
    out["questions"] = arrOf((out["questions"] as List<JsonObject>).map { q -> answered[q["externalId"] as String]?.copy() ?: q })
    out["userListeningToolId"] = "${survey.id}-${user.id}"
    out["progress"] = surveyProgress(survey, user)
    return out
}

private fun question(id: Int, type: String, text: String, answers: List<String>, freeText: Boolean = false) = obj(
    "questionId" to id, "externalId" to "q$id", "text" to text, "additionalText" to null, "type" to type,
    "userListeningToolId" to "",
    "answers" to arrOf(answers.mapIndexed { i, a ->
        obj(
            "answerId" to id * 10 + i, "questionId" to id, "text" to a, "isFreeText" to freeText, "isSelected" to false,
            "freeFormText" to null, "textCharacterLimit" to if (freeText) (if (type == "textbox") 40 else 500) else null, "isCorrect" to null
        )
    })
)

private fun surveyTemplate(name: String, type: String, intro: String, questions: List<JsonObject>, minimumCorrect: Int?) = obj(
    "endDate" to isoDay(startDate().plusDays(42)), "startDate" to isoDay(startDate()), "intro" to obj("text" to intro),
    "name" to name, "subHeader" to null, "type" to type, "minimumCorrectQuestions" to minimumCorrect,
    "userListeningToolId" to "", "progress" to null, "questions" to arrOf(questions)
)

fun State.seedTrackers() {
    trackers.add(Tracker("steps-week", "addallnumbers", "Walk 50,000 steps this week", "Walk 50,000 steps between Monday and Sunday.", "steps", 50000, "Weekly", false, "Featured"))
    trackers.add(Tracker("water-daily", "yesnodaily", "Drink water every day", "Drink eight glasses of water on five days this week.", "days", 5, "Weekly", true, "Wellbeing"))
    trackers.add(Tracker("survey-workplace", "onetimeevent", "Workplace survey", "Tell us how you like working here.", "times", 1, "None", false, "Surveys", "$baseUrl/surveys/workplace"))
    trackers.add(Tracker("fire-learning", "onetimeevent", "Fire safety basics", "Five minutes on what to do when the alarm rings.", "times", 1, "None", false, "Learning", learning = true))
    trackers.add(Tracker("quiz-safety", "onetimeevent", "Safety quiz", "Two questions about safety at work.", "times", 1, "None", false, "Surveys", "$baseUrl/surveys/safety"))
    val alex = users.values.first()
    val today = LocalDate.now(ZoneOffset.UTC)
    trackers[0].entries.add(TrackEntry(1, alex.id, today.minusDays(2), 6500.0))
    trackers[0].entries.add(TrackEntry(2, alex.id, today.minusDays(1), 8200.0))

    surveys.add(Survey("workplace", "survey-workplace", surveyTemplate("Workplace survey", "Survey", "Four short questions.", listOf(
        question(1, "singleselect", "How do you like the new app?", listOf("Very much", "It is fine", "Not at all")),
        question(2, "multiselect", "Which parts do you use?", listOf("News", "Chat", "Activities")),
        question(3, "commentbox", "What should we improve?", listOf(""), freeText = true),
        question(4, "textbox", "Your team name", listOf(""), freeText = true)
    ), null), emptyMap()))
    surveys.add(Survey("safety", "quiz-safety", surveyTemplate("Safety quiz", "Quiz", "Answer both questions.", listOf(
        question(1, "singleselect", "Where do you meet when the fire alarm rings?", listOf("At the assembly point", "In the canteen")),
        question(2, "singleselect", "Who do you tell about an accident?", listOf("Nobody", "Your manager"))
    ), 1), mapOf("q1" to setOf(10), "q2" to setOf(21))))

    apps.add(parseJson(shiftsApp) as JsonObject)

    val jonas = users.values.last()
    trackers.forEach {
        addCard(if (it.listeningToolUrl != null) "demo.survey" else "demo.tracker", it.title, jonas,
            obj("title" to it.title, "description" to it.description), trackerId = it.activityId, ageMillis = DAY)
    }
}

/** A micro app with the engine's calendar-week control: picking a day fills `day` and shows it (two weeks back from today). */
private val shiftsApp get() = """{"Id": "demo.shifts", "Name": "Shifts", "Version": "1", "EngineVersion": "9", "CategoryAppId": 7,
 "RoutingId": "Demo.Shifts.App", "RefreshCardStreamOnExit": false, "InitialScreen": "Main",
 "ViewModels": [
  {"Name": "ShiftsVM", "DataFields": [
    {"Name": "day", "IsList": false, "Type": "DateTime"},
    {"Name": "picked", "IsList": false, "Type": "String"}], "Actions": []}],
 "Screens": [
  {"Name": "Main", "ViewModelName": "ShiftsVM", "AppHeader": {"Title": "Shifts"}, "Content": {"Top": [
    {"Type": "Label", "Id": "picked", "Text": "{picked}"},
    {"Type": "CalendarWeek", "Id": "week", "SelectedDay": "day", "ShowMonth": true,
     "SlidingWindow": {"DaysBefore": "7"}, "ValidRange": {"StartDate": "${LocalDate.now(ZoneOffset.UTC).minusDays(14)}", "EndDate": ""},
     "SelectAction": {"Type": "SetData", "Field": "picked", "DataType": 0, "Value": "Shift on {day}", "Validate": false}}]}}]}"""
