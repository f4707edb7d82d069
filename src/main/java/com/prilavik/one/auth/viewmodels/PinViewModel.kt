package com.prilavik.one.auth.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.utils.SecurePreferences

class PinViewModel : ViewModel() {

    val digit1 = MutableLiveData<String>()
    val digit2 = MutableLiveData<String>()
    val digit3 = MutableLiveData<String>()
    val digit4 = MutableLiveData<String>()

    /**
     * The digit sources hold no value until first set, so the stored PIN stays in pin until a
     * digit is entered.
     */
    val pin: LiveData<CharSequence> = MediatorLiveData<CharSequence>().apply {
        // Keeps the mediator active so the digit sources are always merged,
        // even when nothing else observes `pin`.
        observeForever(NoOpObserver)
        // Starts from the PIN stored in preferences.
        value = SecurePreferences.getString("com.prilavik.one.PREF_KEY_PIN", null)
        // When this updates it joins the digits to a contiguous string
        addSource(digit1) { updatePin(it, digit2.value, digit3.value, digit4.value) }
        addSource(digit2) { updatePin(digit1.value, it, digit3.value, digit4.value) }
        addSource(digit3) { updatePin(digit1.value, digit2.value, it, digit4.value) }
        addSource(digit4) { updatePin(digit1.value, digit2.value, digit3.value, it) }
    }

    private object NoOpObserver : Observer<CharSequence?> {
        override fun onChanged(t: CharSequence?) {}
    }

    val pinComplete: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // When `pin` updates, this updates whether the PIN is filled
        addSource(pin, PinLengthObserver(this))
    }

    private class PinLengthObserver(private val target: MediatorLiveData<Boolean>) : Observer<CharSequence?> {
        override fun onChanged(t: CharSequence?) {
            // A null pin counts as incomplete.
            target.value = t?.length == 4
        }
    }

    private val attemptCount: LiveData<Int> = MutableLiveData<Int>()
    val locked: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // The users gets 3 attempts, then is locked out before a 4th attempt
        addSource(attemptCount, LockedObserver(this))
    }

    private class LockedObserver(private val target: MediatorLiveData<Boolean>) : Observer<Int?> {
        override fun onChanged(t: Int?) {
            // Locked only while the count equals exactly 3. Only a change of state is published.
            val newState = t == 3
            if (target.value != newState) {
                target.value = newState
            }
        }
    }

    val confirmPin = MutableLiveData<CharSequence>()

    // 0 = the PINs match, 1 = they differ, 2 = the confirmation is not complete yet
    val matchState: LiveData<Int> = MediatorLiveData<Int>().apply {
        value = 2
        // When `pin` updates, check if the two pin targets match
        addSource(pin, PinMatchObserver(this, this@PinViewModel))
        // When `confirmPin` updates, check if the two pin targets match
        addSource(confirmPin, ConfirmPinObserver(this, this@PinViewModel))
    }

    private class PinMatchObserver(
        private val target: MediatorLiveData<Int>,
        private val pinViewModelLiveData: PinViewModel
    ) : Observer<CharSequence?> {
        override fun onChanged(t: CharSequence?) {
            pinViewModelLiveData.updateMatchState(target, t, pinViewModelLiveData.confirmPin.value)
        }
    }

    private class ConfirmPinObserver(
        private val target: MediatorLiveData<Int>,
        private val pinViewModelLiveData: PinViewModel
    ) : Observer<CharSequence?> {
        override fun onChanged(t: CharSequence?) {
            pinViewModelLiveData.updateMatchState(target, pinViewModelLiveData.pin.value, t)
        }
    }

    /**
     * Declared after confirmPin on purpose: property initializers run top to bottom and
     * createDigitStates reads confirmPin, so moving this earlier would register a source that is
     * not yet set.
     */
    val digitStates = (0 until 4).map { idx -> createDigitStates(idx) }

    private fun createDigitStates(idx: Int): LiveData<Int?> = MediatorLiveData<Int?>().apply {
        addSource(confirmPin, DigitObserver(this, idx, this@PinViewModel))
        addSource(AppState.getPrimaryColor(), DigitStateObserver(this, idx, this@PinViewModel))
    }

    private class DigitObserver(
        private val target: MediatorLiveData<Int?>,
        private val idx: Int,
        private val pinViewModel: PinViewModel
    ) : Observer<CharSequence?> {
        override fun onChanged(t: CharSequence?) {
            val limit = AppState.getPrimaryColor().value
            pinViewModel.updateDigitState(target, t, limit, idx)
        }
    }

    private class DigitStateObserver(
        private val target: MediatorLiveData<Int?>,
        private val idx: Int,
        private val pinViewModel: PinViewModel
    ) : Observer<Int?> {
        override fun onChanged(t: Int?) {
            pinViewModel.updateDigitState(target, pinViewModel.confirmPin.value, t, idx)
        }
    }

    private fun updateDigitState(target: MutableLiveData<Int?>, t: CharSequence?, limit: Int?, idx: Int) {
        // Slot idx shows the limit once confirmPin has more than idx characters. For example, "12"
        // with limit 5 gives 5, 5, null, null.
        val newState: Int? = if (t != null && limit != null && t.length > idx) limit else null
        if (target.value != newState) {
            target.value = newState
        }
    }

    fun recordAttempt() {
        // Attempts increment by 1
        (attemptCount as MutableLiveData<Int>).value = (attemptCount.value ?: 0) + 1
        confirmPin.value = ""
    }

    fun clearPin() {
        // Each null re-runs updatePin, so pin ends as an empty string, not null.
        digit1.value = null
        digit2.value = null
        digit3.value = null
        digit4.value = null
        SecurePreferences.edit().remove("com.prilavik.one.PREF_KEY_PIN").apply()
    }

    /**
     * Back to a fresh registration: no digits, no stored PIN, no attempts counted.
     */
    fun reset() {
        clearPin()
        resetAttempts()
    }

    fun resetAttempts() {
        // Attempts are reset to zero
        (attemptCount as MutableLiveData<Int>).value = 0
    }

    private fun updateMatchState(target: MutableLiveData<Int>, t: CharSequence?, t2: CharSequence?) {
        // Only the confirmation's length is checked here. Both sides are compared through toString
        // so their text is compared whatever CharSequence type each holds.
        val newState = if (t2 == null || t == null || t2.length < 4) {
            2
        } else if (t.toString() == t2.toString()) {
            0
        } else {
            1
        }
        // The PIN is written only on a change into 0, so sending the same matching confirmation
        // again does not store it again.
        if (target.value != newState) {
            // A matching PIN is stored when the state changes to a match
            if (newState == 0) {
                SecurePreferences.edit().putString("com.prilavik.one.PREF_KEY_PIN", t.toString()).apply()
            }
            target.value = newState
        }
    }

    private fun updatePin(vararg targets: String?) {
        // Missing digits become empty, so pin gets shorter rather than padded: "1", null, "3", "4"
        // gives "134", which pinComplete treats as incomplete.
        val result = targets.joinToString("", transform = NullToEmptyMapper)
        (pin as MutableLiveData<CharSequence>).value = result
    }

    private object NullToEmptyMapper : Function1<String?, CharSequence> {
        override fun invoke(p1: String?): CharSequence {
            return p1 ?: ""
        }
    }
}
