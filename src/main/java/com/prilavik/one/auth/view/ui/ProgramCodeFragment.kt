/*
 * Lets the user enter a program code or pick a company from an autocomplete list, then submits the
 * code to ProgramCodeService, which reports the outcome back through the ProgramStateListener
 * callbacks. onAttach creates the analytics wrapper, onCreateView inflates the binding and wires
 * the listeners, and onActivityCreated fetches the activity-scoped LoginViewModel and attaches the
 * observers. Submissions are serialized through submitJob: each new submission cancels the one
 * before it. Non-forced submissions disable the inputs, and onLoadingChanged, onErrorChanged or
 * onOfflineChanged enable them again.
 */
package com.prilavik.one.auth.view.ui

import android.content.Context
import android.graphics.Paint.UNDERLINE_TEXT_FLAG
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.prilavik.one.PrilavikOne
import com.prilavik.one.auth.token.Token
import com.prilavik.one.binding.ProgramCodeBinding
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.login.LoginCallbacks
import com.prilavik.one.login.viewmodels.LoginViewModel
import com.prilavik.one.mytemobile.R
import com.prilavik.one.tracking.EventTracker
import com.prilavik.one.utils.DoneActionListener
import com.prilavik.one.utils.ProgramCodeService
import com.prilavik.one.utils.ProgramStateListener
import com.prilavik.one.views.ValidationStateEditText
import com.prilavik.one.views.ValidationStateHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.instance

/**
 * viewModel and binding are lateinit, so binding is usable only after onCreateView and viewModel
 * only after onActivityCreated.
 */
@Suppress("MemberVisibilityCanBePrivate")
class ProgramCodeFragment : BaseFragment(), DIAware, ProgramStateListener {
    override val di by closestDI()
    private val programCodeService: ProgramCodeService by instance()
    /**
     * This injected tracker is a different type from the tracking EventTracker below, which wraps
     * it in onAttach.
     */
    private val analyticsService: com.prilavik.one.utils.EventTracker by instance()

    private lateinit var programCodeAnalytics: EventTracker

    private lateinit var viewModel: LoginViewModel
    private lateinit var binding: ProgramCodeBinding
    /**
     * The layout reaches this through binding.fragment, and onInputChanged updates it.
     */
    val submitEnabled = MutableLiveData(false)
    /**
     * Stays 0 until onAttach posts the light gray color.
     */
    val textColor = MutableLiveData(0)
    private val maxLength = 80
    /**
     * Matches any character that is not an ASCII letter or digit, so onInputChanged turns "ab-12
     * c" into "ab12c".
     */
    private val nonAlphanumericRegex = "[^0-9a-zA-Z]".toRegex()

    // Starts out as an already completed job so it can always be cancelled
    private var submitJob: Job = Job().apply { complete() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity ?: return

        // The view model is scoped to the activity, so it outlives this fragment's view.
        viewModel = ViewModelProvider(activity).get(LoginViewModel::class.java)
        binding.viewModel = viewModel

        with(viewModel) {
            // Each new search text sets the server, resets the tenant name to the default text,
            // then reads currentProgram on backgroundScope.
            searchText.observe(viewLifecycleOwner, Observer { text ->
                PrilavikOne.setServer(text)
                tenantNameText.postValue(defaultText)
                backgroundScope.launch {
                    programCodeService.currentProgram
                }
            })
            // The index selects an entry from the server string array, and an index outside it
            // throws. Writing searchText triggers the observer above.
            serverIndex.observe(viewLifecycleOwner, Observer { serverIndex ->
                val servers =
                    resources.getStringArray(R.array.prilavik_server_array).toList()
                searchText.value = servers[serverIndex]
            })
            // Sets the adapter at once if items are already loaded; the observer below builds a
            // fresh adapter for every list it receives.
            programCodeService.programcodeMapItems.value?.let { programcodeMapItems ->
                binding.autoComplete.setAdapter(
                    ArrayAdapter(
                        activity,
                        R.layout.company_search_item,
                        programcodeMapItems
                    )
                )
            }
            programCodeService.programcodeMapItems.observe(viewLifecycleOwner, Observer { loadedItems ->
                binding.autoComplete.setAdapter(
                    ArrayAdapter(
                        activity,
                        R.layout.company_search_item,
                        loadedItems
                    )
                )
                // Each newly loaded list clears the tenant name text.
                this.tenantNameText.postValue("")
            })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here so it exists before any listener wired in onCreateView can fire.
        this.programCodeAnalytics = EventTracker(this.analyticsService)
        textColor.postValue(ContextCompat.getColor(context, R.color.briribex_light_gray))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = this.context ?: return null
        // Inflated without a parent, so the root ignores the container's layout params.
        binding = ProgramCodeBinding.inflate(inflater, null, false)
        binding.root.background =
            VectorDrawableCompat.create(context.resources, R.drawable.ic_backgroundsplashscreen, context.theme)
        binding.fragment = this
        // The lifecycle owner lets LiveData-bound values such as submitEnabled and textColor
        // refresh the views.
        binding.lifecycleOwner = this
        binding.listener = ViewEventHandler()
        // Stays disabled until onInputChanged sees text.
        binding.clearButton.isEnabled = false
        // The hint gets titleText's paint flags plus underline.
        binding.hintText.paintFlags = binding.titleText.paintFlags or UNDERLINE_TEXT_FLAG
        // The chosen text is matched by exact equality against each item's Name, and the first
        // match's Code is submitted non-forced. If nothing matches, nothing is submitted.
        binding.autoComplete.setOnItemClickListener { _, _, _, _ ->
            val companyName = binding.autoComplete.text.toString()
            programCodeAnalytics.trackEmployerNameTap(companyName)
            programCodeService.programcodeMapItems.value?.firstOrNull { companyName == it.Name }?.Code?.let {
                submitCode(false, it)
            }
        }
        binding.autoComplete.setOnEditorActionListener(DoneActionListener())
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        viewModel.searchText.removeObservers(this)
        viewModel.serverIndex.removeObservers(this)
    }

    /**
     * With force false this is the invalid-code path: it enables the inputs, shows the invalid
     * message and sets the Error state. With force true nothing happens.
     */
    override fun onLoadingChanged(force: Boolean) {
        if (!force) {
            viewModel.uiScope.launch {
                programCodeAnalytics.trackCodeInvalid(binding.codeInput.text.toString())
                setControlsEnabled(true)
                viewModel.tenantNameText.postValue(
                    PrilavikOne.appContext.resources
                        .getString(R.string.company_search__programcode_invalid)
                )
                viewModel.viewMode.postValue(ValidationStateHolder.ValidationState.Error)
            }
        }
    }

    /**
     * Uses the same force gate, but only enables the inputs again.
     */
    override fun onErrorChanged(force: Boolean) {
        if (!force) {
            viewModel.uiScope.launch {
                setControlsEnabled(true)
            }
        }
    }

    /**
     * Skipped while the view is filling in a completion. Otherwise each change starts its own
     * one-second-delayed check, and earlier checks are not cancelled. Example: empty text gives
     * None, text below the filter threshold gives Searching, an open popup gives HasResults, and
     * anything else gives NoResults.
     */
    fun companyTextChanged(text: Editable) {
        val autoComplete = binding.autoComplete
        programCodeAnalytics.trackKeyboardTap(autoComplete.text.toString())
        if (!autoComplete.isPerformingCompletion) {
            viewModel.uiScope.launch {
                delay(1000)
                val enoughToFilter = autoComplete.enoughToFilter()
                val popupShowing = autoComplete.isPopupShowing
                val searchState = when {
                    text.isEmpty() -> LoginViewModel.SearchState.None
                    !enoughToFilter -> LoginViewModel.SearchState.Searching
                    popupShowing -> LoginViewModel.SearchState.HasResults
                    else -> LoginViewModel.SearchState.NoResults
                }

                viewModel.searchState.postValue(searchState)
            }
        }
    }

    /**
     * With force false this is the valid-code path. It enables the inputs, clears the program code
     * field, then calls onLoginFailed if the saved program details mark a ONE tenant and
     * onLoginStarted otherwise. An activity that does not implement LoginCallbacks gets neither
     * call.
     */
    override fun onOfflineChanged(force: Boolean) {
        if (!force) {
            viewModel.uiScope.launch {
                setControlsEnabled(true)
                programCodeAnalytics.trackCodeValid(binding.codeInput.text.toString())
                // requireView throws if the view has already been destroyed.
                requireView().findViewById<ValidationStateEditText>(com.prilavik.one.R.id.edittext_programcode).text?.clear()

                // Check whether the program runs on a ONE tenant
                val details = Token.loadProgramDetails()
                if (details != null && details.briribexONETenant) {
                    (activity as? LoginCallbacks)?.onLoginFailed()
                } else {
                    (activity as? LoginCallbacks)?.onLoginStarted()
                }
            }
        }
    }

    fun onForgotCodeClicked() {
        // Only an exact true counts as company mode, so null takes the program-code branch.
        if (true == viewModel.modeIsCompany.value) {
            programCodeAnalytics.trackHelpTap()
        } else {
            programCodeAnalytics.trackProgramCodeHelpTap()
        }
        MessageQueue.sendEmail(
            R.string.program_code_forgot_recipient,
            R.string.program_code_forgot_subject,
            R.string.program_code_forgot_body
        )
    }

    /**
     * Strips disallowed characters first, then truncates to maxLength and moves the cursor to the
     * end. Example: "AB-12" becomes "AB12".
     */
    fun onInputChanged(text: CharSequence?, count: Int) {
        var hasText = !text.isNullOrEmpty()
        viewModel.viewMode.postValue(ValidationStateHolder.ValidationState.Default)
        if (text != null && text.contains(nonAlphanumericRegex)) {
            var finalString = nonAlphanumericRegex.replace(text, "")
            finalString = finalString.take(maxLength)
            hasText = finalString.isNotEmpty()
            binding.codeInput.setText(finalString)
            binding.codeInput.setSelection(if (hasText) finalString.length else 0)
        } else if (text != null && text.length > maxLength) {
            val finalString = text.subSequence(0, maxLength)
            hasText = true
            binding.codeInput.setText(finalString)
            binding.codeInput.setSelection(finalString.length)
        }
        // Any non-empty input is submitted forced on every change, which leaves the controls
        // enabled.
        if (hasText) {
            submitInputText(true)
        }
        binding.clearButton.isEnabled = hasText
        submitEnabled.postValue(hasText)
        context?.let {
            textColor.postValue(
                if (hasText) ContextCompat.getColor(it, R.color.briribex_white)
                else ContextCompat.getColor(it, R.color.briribex_light_gray)
            )
        }
    }

    /**
     * The default code is read from codeInput when the call is made, not when the method is
     * declared.
     */
    fun submitInputText(force: Boolean = false, code: String = binding.codeInput.text.toString()) =
        submitCode(force, code)

    @Suppress("MemberVisibilityCanBePrivate")
    fun submitCode(force: Boolean, code: String) {
        // Only non-forced submissions disable the inputs; the listener callbacks enable them
        // again.
        if (!force) viewModel.uiScope.launch { setControlsEnabled(false) }
        // submitJob starts out completed, so the first cancel does nothing, and later calls stop
        // the previous load before starting the next.
        submitJob.cancel()
        submitJob = viewModel.uiScope.launch {
            programCodeService.loadProgram(code, this@ProgramCodeFragment, force)
        }
    }

    private fun setControlsEnabled(enabled: Boolean) {
        binding.codeInput.isEnabled = enabled
        binding.clearButton.isEnabled = enabled
        binding.autoComplete.isEnabled = enabled
    }

    /**
     * Passed to the layout as binding.listener and forwards its events to the fragment's methods.
     */
    inner class ViewEventHandler {
        fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
            onInputChanged(s, count)

        fun onSearchTextChanged(s: Editable) = companyTextChanged(s)

        /**
         * The analytics event is picked from the current mode before toggleModeIsCompany flips it.
         */
        fun onToggleSearch(view: View) {
            when (viewModel.modeIsCompany.value) {
                true -> {
                    programCodeAnalytics.trackProgramCodeButtonTap()
                }
                else -> {
                    programCodeAnalytics.trackEmployerButtonTap()
                }
            }
            viewModel.toggleModeIsCompany()
        }

        fun onSubmitClicked(view: View) {
            programCodeAnalytics.trackCodeSubmit(binding.codeInput.text.toString())
            // Uses the defaults, so this submission is non-forced, uses the field's text and
            // disables the inputs.
            submitInputText()
        }

        fun onForgotClicked(view: View) = onForgotCodeClicked()

        /**
         * Clears only the company search field; codeInput is left as it is.
         */
        val clearAction = {
            binding.autoComplete.setText("")
        }

        /**
         * Only forwards to tapEasterEgg; no list is opened here.
         */
        fun onCompanyListRequested(view: View) {
            viewModel.tapEasterEgg()
        }
    }
}
