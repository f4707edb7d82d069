package com.prilavik.one.common.messages

import androidx.lifecycle.c0

import kotlinx.coroutines.a1
import kotlinx.coroutines.i0
import kotlinx.coroutines.j0
import kotlinx.coroutines.u
import kotlinx.coroutines.u1
import kotlinx.coroutines.y1

/**
 * A ViewModel with a coroutine scope whose job is cancelled when the ViewModel is cleared.
 */
class ScopedViewModel : c0() {
    private val job: u = y1.b(null, 1, null)
    /**
     * Because job is part of this context, coroutines launched in scope end when job is cancelled.
     */
    val scope: i0 = j0.a(a1.c().plus(job))

    override fun p() {
        super.p()
        u1.a.a(job, null, 1, null)
    }
}
