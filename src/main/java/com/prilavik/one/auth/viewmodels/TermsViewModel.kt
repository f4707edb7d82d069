/*
 * Loads the current terms of use from the server, builds an agreement label with the terms title
 * in bold, and posts acceptance of that version back. loadCurrentTerms runs at construction and
 * again on retry: it resets the loading, error and accepted flags, fetches on a background scope,
 * and publishes results through LiveData with postValue. acceptTerms needs terms already loaded.
 * After a successful post it clears the refresh timestamp and refreshes startup data, then either
 * loads terms again or calls the finish listener passed in through ViewModelFactory.
 */
package com.prilavik.one.auth.viewmodels

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import com.prilavik.one.PrilavikOne
import com.prilavik.one.androidext.formatSpan
import com.prilavik.one.auth.token.refreshStartupData
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.models.TermsOfUse
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import java.io.StringReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TermsViewModel(private val onFinishListener: () -> Unit) : ViewModel() {
    private val _terms = MutableLiveData<TermsOfUse?>()
    private val _loading = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<Boolean>()
    private val _accepting = MutableLiveData<Boolean>()

    val termsVersion = AppState.getPrimaryColor()
    private val job = Job()
    /**
     * Background work runs on the Default dispatcher, and every coroutine launched here shares job
     * as its parent.
     */
    private val scope = CoroutineScope(Dispatchers.Default + job)

    val accepted = MutableLiveData<Boolean>(false)

    private val _termsText = MutableLiveData<SpannableString>()
    val termsText: LiveData<SpannableString> = _termsText
    val accepting: LiveData<Boolean> get() = _accepting
    val terms: LiveData<TermsOfUse?> get() = _terms
    val error: LiveData<Boolean> get() = _error
    val loading: LiveData<Boolean> get() = _loading

    init {
        loadCurrentTerms()
    }

    fun finish() {
        onFinishListener()
    }

    fun loadCurrentTerms() {
        // These are set with value rather than postValue, so the call must come from the main
        // thread; reloadTermsOrFinish switches to Main before calling it.
        _loading.value = true
        _error.value = false
        accepted.postValue(false)
        scope.launch {
            when (val requestResult = HttpHelper.get("terms/current")) {
                is JsonResult -> {
                    _loading.postValue(false)
                    // The result data is turned back into text, parsed into a JsonObject, and then
                    // mapped onto TermsOfUse. If the mapping gives null, terms and text stay
                    // unchanged while loading is already false.
                    val data = requestResult.data.toString()

                    val klaxon = Klaxon()
                    val jsonObject = klaxon
                            .parser(TermsOfUse::class)
                            .parse(StringReader(data)) as JsonObject
                    val terms = klaxon.fromJsonObject(jsonObject, TermsOfUse::class.java, TermsOfUse::class) as TermsOfUse?
                    if (terms != null) {
                        val agreementBoldStyle: StyleSpan = StyleSpan(Typeface.BOLD)
                        // A null or blank Title falls back to the consent__title string, so the
                        // label always has a title to bold.
                        val workspaceTermsTitle =
                                if (terms.Title.isNullOrBlank()) PrilavikOne.instance.getString(R.string.consent__title)
                                else terms.Title
                        val termsAgreementLabel = PrilavikOne.instance.getString(R.string.consent__agreement_label_text)

                        // The single title is paired with the single bold StyleSpan passed to
                        // formatSpan.
                        _termsText.postValue(termsAgreementLabel.formatSpan(
                                listOf(workspaceTermsTitle),
                                listOf(agreementBoldStyle)
                        ))

                        _terms.postValue(terms)
                    }
                }
                is VoidResult -> {
                    // A VoidResult leaves loading true until the user chooses: Yes calls
                    // loadCurrentTerms again, while No marks the error, stops loading and shows a
                    // toast.
                    MessageQueue.showAlert(
                            title = "Operation timed out",
                            message = "Loading the Terms of Use timed out. Do you want to retry?",
                            action1Title = "Yes",
                            action1 = {
                                loadCurrentTerms()
                            },
                            action2Title = "No",
                            action2 = {
                                _error.postValue(true)
                                _loading.postValue(false)
                                MessageQueue.showToast("Terms of Use need to be accepted before proceeding.")
                            }
                    )
                }
                else -> {
                    // Any other result type marks the error and stops loading, without a prompt.
                    _error.postValue(true)
                    _loading.postValue(false)
                }
            }
        }
    }

    private suspend fun reloadTermsOrFinish() {
        // The startup data refresh completes before the required flag is read.
        refreshStartupData()

        // After the refresh, terms that are still required (a newer version) are loaded again;
        // anything else, including null, invokes the finish listener.
        if (AppState.getTermsRequired().value == true) {
            // loadCurrentTerms writes LiveData values directly, so it is switched onto the main
            // thread.
            withContext(Dispatchers.Main) {
                loadCurrentTerms()
            }
        } else {
            finish()
        }
    }

    fun acceptTerms() {
        // Acceptance is only possible once terms have loaded; otherwise the call logs and returns
        // without touching accepting.
        val terms = terms.value ?: run {
            AppLogger.logInfo("Tried to accept null terms", tag = "TermsViewModel")
            return
        }

        _accepting.value = true
        scope.launch {
            // For example, Version 3 and Language en give the path terms/accept/3?language=en.
            val result = HttpHelper.post(
                    "terms/accept/${terms.Version}" + "?language=${terms.Language}"
            )

            // A null response counts as a failure, just like an unsuccessful one, and accepting is
            // reset in both branches.
            if (result.response?.isSuccessful == true) {
                _accepting.postValue(false)

                AppState.clearRefreshTimestamp()
                reloadTermsOrFinish()
            } else {
                _accepting.postValue(false)
                MessageQueue.showToast("Unable to process the request. Please try again.")
            }
        }
    }

	/**
	 * Lets ViewModelProvider build the view model with the finish listener; any requested class
	 * gets a TermsViewModel through an unchecked cast.
	 */
	class ViewModelFactory(private val onFinishListener: () -> Unit) : ViewModelProvider.Factory {
		override fun <T : ViewModel> create(modelClass: Class<T>): T {
			@Suppress("UNCHECKED_CAST")
			return TermsViewModel(onFinishListener) as T
		}
    }
}
