/*
 * Holds the state behind the login and company-search screen as LiveData: search status, mode,
 * agreement flags and a hidden tap counter. Dependencies come from the closest Kodein container.
 * Program details from ProgramCodeService decide whether consent is shown and whether submitting
 * needs both agreements. Header, button and description texts are MediatorLiveData built from
 * search state, tenant name, mode and validation state, so they only update while something
 * observes them. One parent job ties a Default-dispatcher scope and a Main-dispatcher scope
 * together, so clearing the view model cancels both.
 */
package com.prilavik.one.login.viewmodels

import android.app.Application
import android.content.Context
import android.text.Spanned
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.prilavik.one.PrilavikOne
import com.prilavik.one.common.LogSource
import com.prilavik.one.common.Logger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.ProgramCodeService
import com.prilavik.one.views.ValidationStateHolder.ValidationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.instance

class LoginViewModel(app: Application) : AndroidViewModel(app), DIAware {

    override val di by closestDI()

    private val programCodeService by instance<ProgramCodeService>()
    private val logger by instance<Logger>()

    private val viewModelJob = Job()

    val backgroundScope = CoroutineScope(Dispatchers.Default + viewModelJob)
    val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    var easterEggCount = 0
        private set
    /**
     * Pending reset of the tap count; each tap cancels and replaces it, so only the latest reset
     * can run.
     */
    private var easterEggJob: Job? = null
    private val _easterEggUnlocked = MutableLiveData<Boolean>()
    val easterEggUnlocked: LiveData<Boolean>
        get() = _easterEggUnlocked
    /**
     * Unlock fires only when the count equals this exactly, so taps after the fourth inside the
     * window do not set the flag again.
     */
    private val easterEggThreshold = 4

    val agreeToTos = MutableLiveData(false)
    val agreeToPrivacy = MutableLiveData(false)

    /**
     * Recomputed in init whenever visibility or either agreement changes, and only while it has an
     * active observer.
     */
    val canSubmit = MediatorLiveData<Boolean>()

    /**
     * Starts from the server PrilavikOne currently reports.
     */
    val searchText = MutableLiveData(PrilavikOne.currentServer())

    val placeholderText = MutableLiveData("")

    enum class SearchState {
        None,
        Searching,
        HasResults,
        NoResults,
    }

    val searchState = MutableLiveData(SearchState.None)
    val modeIsCompany = MutableLiveData(true)

    val defaultText = ""

    val tenantNameText = MutableLiveData(if (programCodeService.programcodeMapItems.value != null) defaultText else "")

    val viewMode: MutableLiveData<ValidationState> = MutableLiveData(ValidationState.Default)

    val headerText: LiveData<String> = MediatorLiveData<String>().apply {
        // Searching clears the header, and the two result states show fixed resource strings. None
        // falls to the else branch and repeats the tenant name.
        addSource(searchState) {
            this.value = when (it) {
                SearchState.Searching -> {
                    ""
                }
                SearchState.HasResults -> {
                    PrilavikOne.appContext().resources.getString(R.string.company_search__progress_finished_text)
                }
                SearchState.NoResults -> {
                    PrilavikOne.appContext().resources.getString(R.string.company_search__progress_no_results_text)
                }
                else -> {
                    tenantNameText.value
                }
            }
        }
        // A tenant name change overwrites whatever the search state last wrote.
        addSource(tenantNameText) {
            this.value = it
        }
        // Switching mode resets validation through postValue, so the viewMode source below runs on
        // a later main-loop pass and then writes the default text.
        addSource(modeIsCompany) {
            viewMode.postValue(ValidationState.Default)
        }
        // Only the Default state touches the header; other states leave the last value in place.
        addSource(viewMode) {
            when (it) {
                ValidationState.Default -> {
                    value = defaultText
                }
                else -> {}
            }
        }
    }

    val buttonText: LiveData<String> = MediatorLiveData<String>().apply {
        // The button names the other mode: true (company mode) shows the program-code label, and
        // false shows the company label.
        addSource(modeIsCompany) {
            this.value =
                PrilavikOne.appContext().resources.getString(if (it) R.string.company_search__mode_programcode_button else R.string.company_search__mode_company_button)
        }
    }

    val modeDescription: LiveData<String> = MediatorLiveData<String>().apply {
        addSource(modeIsCompany) {
            this.value =
                PrilavikOne.appContext().resources.getString(if (it) R.string.company_search__company_mode_description else R.string.company_search__programcode_mode_description)
        }
    }

    private var _loading = false
    val loading: Boolean
        get() = _loading

    val serverIndex = MutableLiveData(findServerIndex())

    /**
     * Looks up the current server in the string array resource. indexOf gives -1 when the server
     * is absent; a match in the second slot gives 1.
     */
    private fun findServerIndex(): Int {
        val indexMap = getApplication<Application>().resources.getStringArray(R.array.prilavik_server_array)
        return listOf(*indexMap).indexOf(PrilavikOne.currentServer())
    }

    /**
     * True while program details are still null or the program is not a briribexONETenant, so
     * missing details count as needing consent.
     */
    val briribexVisible: LiveData<Boolean> = programCodeService.programDetailsLiveData.map {
        it == null || !it.briribexONETenant
    }

    /**
     * A null mapped value counts as not visible, so consent is reported as not required.
     */
    val consentRequired: LiveData<Boolean> = briribexVisible.map { it == true }

    /**
     * Consent is needed only when briribexAbsent is true. Then both agreements must be true, so
     * tos=true and privacy=null gives false. A false or null briribexAbsent always allows submit.
     */
    private fun combineFlags(briribexAbsent: Boolean?, agreedToTos: Boolean?, agreedToPrivacy: Boolean?): Boolean {
        return if (briribexAbsent == true) {
            agreedToTos == true && agreedToPrivacy == true
        } else {
            true
        }
    }

    init {
        // Each source passes its own new value and reads the other two as they stand, so any
        // single change recomputes the whole rule. For example, visible=true, tos=true and
        // privacy=false gives false.
        canSubmit.addSource(briribexVisible) {
            canSubmit.value = combineFlags(it, agreeToTos.value, agreeToPrivacy.value)
        }
        canSubmit.addSource(agreeToTos) {
            canSubmit.value = combineFlags(briribexVisible.value, it, agreeToPrivacy.value)
        }
        canSubmit.addSource(agreeToPrivacy) {
            canSubmit.value = combineFlags(briribexVisible.value, agreeToTos.value, it)
        }
    }

    /**
     * Formats the privacy link and title into link_tag, inserts that into the acknowledgement
     * sentence, then parses the result as legacy-mode HTML so the markup becomes spans.
     */
    fun getAcknowledgeText(): Spanned {
        val context = getApplication<Application>()
        return HtmlCompat.fromHtml(
            context.getString(
                R.string.user_acknowledge_agree_text_token,
                context.getString(
                    R.string.link_tag,
                    context.getString(R.string.privacy_link),
                    context.getString(R.string.privacy_statement_title)
                )
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    /**
     * Same link_tag wrapping, but the link text is the whole privacy statement with no surrounding
     * sentence.
     */
    fun getPrivacyText(): Spanned {
        val context = getApplication<Application>()
        return HtmlCompat.fromHtml(
            context.getString(
                R.string.link_tag,
                context.getString(R.string.privacy_link),
                context.getString(R.string.briribex_privacy_statement_text)
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    /**
     * Works like getAcknowledgeText, with the terms-of-service link and title inside the agreement
     * sentence.
     */
    fun getTosText(): Spanned {
        val context = getApplication<Application>()
        return HtmlCompat.fromHtml(
            context.getString(
                R.string.user_agree_text_token,
                context.getString(
                    R.string.link_tag,
                    context.getString(R.string.tos_link),
                    context.getString(R.string.terms_of_service_title)
                )
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    fun tapEasterEgg() {
        updateEasterEggCount(easterEggCount + 1)
    }

    /**
     * Runs on the main scope so the Toasts are shown from the main thread; only the missing-app
     * and I/O error results give feedback.
     */
    fun sendLogs(context: Context) {
        uiScope.launch {
            when (logger.uploadLogs(context)) {
                LogSource.UploadResult.NO_APP_INSTALLED_ERROR -> {
                    Toast.makeText(
                        context,
                        R.string.toast_no_app_for_email,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                LogSource.UploadResult.IO_ERROR -> {
                    Toast.makeText(
                        context,
                        R.string.log_file_io_error,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                else -> { /* do nothing */ }
            }
        }
    }

    /**
     * When the ViewModel is finished, we cancel [viewModelJob], which stops the coroutines
     * of both scopes.
     */
    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }

    /**
     * Public, so a caller can also set the count directly. Three quick taps leave it at 3, and a
     * fourth makes it 4 and sets the unlocked flag; a one-second pause after any tap returns it to
     * 0.
     */
    fun updateEasterEggCount(count: Int) {
        this.easterEggCount = count
        if (easterEggCount == easterEggThreshold) {
            _easterEggUnlocked.value = true
        }
        // The tap count falls back to zero unless another tap follows within a second
        easterEggJob?.cancel()
        // Launched on the Default dispatcher, so the reset to zero happens off the main thread.
        easterEggJob = backgroundScope.launch {
            delay(1000L)
            easterEggCount = 0
        }
    }

    fun toggleModeIsCompany() {
        // Does nothing while the value is null. postValue makes the flip asynchronous, so reading
        // modeIsCompany right after this call still gives the old mode.
        modeIsCompany.value?.let { modeIsCompany.postValue(!it) }
    }
}
