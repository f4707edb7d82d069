/*
 * Go-to-detail runner: queues entry 750 and always reports success.
 */
package com.prilavik.one.actions

class GoToDetailActionRunner(private val actionQueue: ActionsDelegate.ActionQueue) {
    suspend operator fun invoke(): Boolean {
        actionQueue.addEntry(750)
        return true
    }
}
