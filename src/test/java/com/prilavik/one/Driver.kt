package com.prilavik.one

import com.prilavik.one.settings.push
import com.prilavik.one.settings.tapNotification
import org.junit.Test
import org.junit.runner.JUnitCore
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The README's start command: runs the app from its launcher under Robolectric against the local
 * replacement server, and reads the device's part from standard input, one command a line:
 * `screen`, `tap <id or text>`, `type <id> <text>`, `back`, `menu <id>`, `away <seconds>`,
 * `signin` (the sign-in page's script), `pin <digits>` (typed on the PIN screen), `finger ok|fail` (a
 * finger on the fingerprint reader), `picture <file.png>`, `push key=value ...` (a push message; a
 * value with spaces in double quotes), `notification <title>` (taps a posted notification), `quit`.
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
class DriverSession : AppTest() {
    @Test
    fun drive() {
        val device = Device.launch().fingerprintReader()
        println("Server: ${Device.server.baseUrl}")
        print(device.screen())
        while (true) {
            print("> ")
            val line = readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            try {
                when (word) {
                    "quit" -> break
                    "screen" -> {}
                    "tap" -> device.tap(rest)
                    "type" -> device.type(rest.substringBefore(' '), rest.substringAfter(' ', ""))
                    "back" -> device.back()
                    "menu" -> device.menu(rest)
                    "away" -> device.away(rest.toLong())
                    "signin" -> device.signIn()
                    "pin" -> device.enterPin(rest)
                    "finger" -> if (!device.finger(rest == "ok")) println("nothing listens for a finger")
                    "picture" -> device.picture(File(rest)).also { println("saved $rest") }
                    "push" -> device.push(Regex("""(\S+?)=("([^"]*)"|\S*)""").findAll(rest).associate { it.groupValues[1] to it.groupValues[2].removeSurrounding("\"") })
                    "notification" -> device.tapNotification(rest)
                    else -> println("unknown command: $word")
                }
            } catch (e: Exception) {
                println("error: ${e.message}")
            }
            device.grantPermissions()
            device.outside.forEach { println("opened outside the app: $it") }
            device.outside.clear()
            print(device.screen())
        }
    }
}
