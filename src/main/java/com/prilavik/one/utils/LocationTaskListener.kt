package com.prilavik.one.utils

import android.location.Location
import kotlin.coroutines.resume

internal class LocationTaskListener(private val cont: kotlinx.coroutines.CancellableContinuation<Location?>)
	: com.google.android.gms.tasks.OnCompleteListener<Location> {
	override fun onComplete(task: com.google.android.gms.tasks.Task<Location>) {
		// Skips resuming when the waiting coroutine was already cancelled.
		if (cont.isActive) {
			//Pass the last known location, which may be null, to the continuation
			val result = if (task.isSuccessful) task.result else null
			cont.resume(result)
		}
	}
}
