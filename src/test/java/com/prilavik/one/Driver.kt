package com.prilavik.one

import com.prilavik.one.media.ShadowPageWebView
import com.prilavik.one.media.ShadowSessionController
import com.prilavik.one.media.ShadowTimedAudioTrack
import com.prilavik.one.media.audioService
import com.prilavik.one.media.completeDownloads
import com.prilavik.one.media.link
import com.prilavik.one.settings.push
import com.prilavik.one.settings.tapNotification
import org.junit.Test
import org.junit.runner.JUnitCore
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The README's start command: runs the app from its launcher under Robolectric against the local
 * replacement server, and reads the device's part from standard input, one command a line:
 * `screen` (the display: of a pager the page in front; a toast that the last step brought), `tap <id
 * or text> [n]` (the nearest clickable view takes it, a disabled one does not; n: the nth of several,
 * from 1), `type <id, text, hint or label> <text>` (not into a disabled field; a name with spaces in
 * double quotes), `enter <id>` (the keyboard's action key), `back` (on the last screen it ends the run),
 * `menu <id>`, `away <seconds>`, `wait <seconds>` (time passes with the app in front), `signin` (the
 * sign-in page's script), `pin <digits>` (typed on the PIN screen), `finger ok|fail` (a finger on the
 * fingerprint reader), `picture <file.png>`, `push key=value ...` (a push message; a value with spaces
 * in double quotes), `notification <title>` (taps a posted notification; the player's opens what its
 * media session names), `touch <id or text> [n]` (a finger's tap, which touch listeners see: a card
 * opens so), `pull [id]` (pulls a list down to refresh it), `swipe [id] left|right|up|down`, `select
 * <id> <item>` (an item of a spinner), `pick <file.png>` (the gallery or camera hands back a picture),
 * `link <text or url>` (a link of the page in a web view), `network off|on`, `quit`. The device has a
 * mail app, a dialer, a messenger and a camera; downloads complete.
 */
object Driver {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(DriverSession::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowSessionController::class, ShadowTimedAudioTrack::class, ShadowPageWebView::class])
class DriverSession : AppTest() {
    /** The first word of [s] (or a name in double quotes) and what follows it. */
    private fun split(s: String): Pair<String, String> =
        if (s.startsWith('"')) s.substring(1).substringBefore('"') to s.substring(1).substringAfter('"').trim()
        else s.substringBefore(' ') to s.substringAfter(' ', "").trim()

    /** A view's name and, when it ends in a number and no view has the whole name, that index. */
    private fun Device.named(s: String): Pair<String, Int> {
        val (name, rest) = split(s)
        if (s.startsWith('"')) return name to (rest.toIntOrNull() ?: 1)
        val numbered = Regex("""(.+?)\s+(\d+)""").matchEntire(s)
        return if (numbered == null || shows(s)) s to 1 else numbered.groupValues[1] to numbered.groupValues[2].toInt()
    }

    @Test
    fun drive() {
        audioService
        val device = Device.launch().fingerprintReader().installApps()
        println("Server: ${Device.server.baseUrl}")
        print(device.screen())
        while (true) {
            print("> ")
            val line = readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val before = device.outside.toList()
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            // a toast shows for a few seconds: the screen shows those that the last step brought
            if (word != "screen" && word != "picture") device.toastsBefore = ShadowToast.shownToastCount()
            try {
                when (word) {
                    "quit" -> break
                    "screen" -> {}
                    "tap" -> device.named(rest).let { (name, index) -> device.tap(name, index) }
                    "touch" -> device.named(rest).let { (name, index) -> device.touch(name, index) }
                    "type" -> split(rest).let { (name, text) -> device.type(name, text) }
                    "enter" -> device.enter(split(rest).first)
                    "select" -> split(rest).let { (name, item) -> device.select(name, item) }
                    "swipe" -> split(rest).let { (name, direction) -> if (direction.isEmpty()) device.swipe(null, name) else device.swipe(name, direction) }
                    "back" -> device.back()
                    "menu" -> device.menu(rest)
                    "away" -> device.away(rest.toLong())
                    "wait" -> device.idle(rest.toLong())
                    "signin" -> device.signIn()
                    "pin" -> device.enterPin(rest)
                    "finger" -> if (!device.finger(rest == "ok")) println("nothing listens for a finger")
                    "pull" -> device.pull(rest.ifEmpty { null })
                    "network" -> device.network(rest == "on")
                    "pick" -> device.pick(File(rest))
                    "link" -> device.link(rest)
                    "picture" -> device.picture(File(rest)).also { println("saved $rest") }
                    "push" -> device.push(Regex("""(\S+?)=("([^"]*)"|\S*)""").findAll(rest).associate { it.groupValues[1] to it.groupValues[2].removeSurrounding("\"") })
                    "notification" -> device.tapNotification(rest)
                    else -> println("unknown command: $word")
                }
                if (!device.closed) device.completeDownloads()
            } catch (e: Exception) {
                println("error: ${e.message}")
            }
            if (!device.closed) device.grantPermissions()
            device.outside.filter { o -> before.none { it === o } }.forEach { println("opened outside the app: $it") }
            if (device.closed) {
                println("the app closed")
                break
            }
            print(device.screen())
        }
    }
}
