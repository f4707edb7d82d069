/*
 * Go-back runner: queues entry 658 and always reports success.
 */
package com.prilavik.one.actions

class GoBackActionRunner(private val actionQueue: ActionsDelegate.ActionQueue) {
    suspend operator fun invoke(): Boolean {
        actionQueue.addEntry(658)
        return true
    }
}
