/*
 * Shows the login screen and decides at startup whether it is needed at all. onCreate picks a
 * window background, then shows a connection dialog when offline without offline mode, goes
 * straight to MainActivity when the stored token is valid or locked (unless a PIN lock still needs
 * full authentication), or builds the form through createView. createView binds the view model,
 * restores the last user id, wires the form, the server URL controls and the logo gestures, then
 * applies stored program branding or prompts for a program code. Each login path ends in login(),
 * which runs AuthManager.authenticate on the view model's uiScope and opens MainActivity on
 * success. userIdHandler.token is state shared across these steps: it is written on submit,
 * cleared under PIN lock and read back to prefill the email box.
 */
package com.prilavik.one.login.view.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.prilavik.one.R
import com.prilavik.one.PrilavikOne
import com.prilavik.one.auth.view.ui.ProgramCodeFragment
import com.prilavik.one.authflow.AuthManager
import com.bumptech.glide.Glide
import com.prilavik.one.auth.token.Token
import com.prilavik.one.binding.ActivityLoginBinding
import com.prilavik.one.common.TokenStore
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.login.LoginCallbacks
import com.prilavik.one.login.viewmodels.LoginViewModel
import com.prilavik.one.utils.SecurePreferences
import com.prilavik.one.utils.ValidityState
import com.prilavik.one.utils.showToast
import kotlinx.coroutines.launch
import org.kodein.di.instance

/**
 * Activity of the login page. Manages the login process.
 */
class LoginActivity : BaseActivity(), BaseActivity.NoAuthenticationRequired, LoginCallbacks {

    /**
     * Assigned in onCreate before any coroutine or view code reads it; createView,
     * applyProgramDetails and login all launch on its uiScope, so they must not run before
     * onCreate.
     */
    private lateinit var viewModel: LoginViewModel
    /**
     * Injected through Kodein. Its token holds the last submitted user id, with the email suffix
     * appended, and is also used by createView to decide whether to start login straight away.
     */
    private val userIdHandler: TokenStore by instance()

    /**
     * Apply the branding from the stored program details.
     *
     * Logs in right away when the program is flagged as a ONE tenant.
     */
    private fun applyProgramDetails() {
        // Nothing happens when no program details are stored, so the default branding from the
        // layout stays on screen.
        val programDetails = Token.loadProgramDetails()
        if (programDetails != null) {
            // A ONE tenant skips all branding and starts authentication immediately, leaving the
            // form as it is.
            if (programDetails.briribexONETenant) {
                login()
            } else {
                AppLogger.logDebug("Applying program code details to splash screen", null, "LoginActivity")
                val splashImage = findViewById<ImageView>(R.id.logo)
                programDetails.let {
                    it.imageUrl?.let { url ->
                        val glideRequest = Glide.with(this).load(url)

                        // A spinning large progress circle stands in for the logo while Glide
                        // downloads the image from the program's URL.
                        val progressDrawable = CircularProgressDrawable(this)
                        progressDrawable.setStyle(CircularProgressDrawable.LARGE)
                        progressDrawable.start()

                        glideRequest.placeholder(progressDrawable).into(splashImage)
                    }

                    // The watermark replaces the email box hint, and the description replaces the
                    // login label. A null field leaves the layout default in place.
                    it.watermark?.let { watermark ->
                        val emailTextView = findViewById<EditText>(R.id.email_login)
                        emailTextView.hint = watermark
                    }
                    it.description?.let { description ->
                        val loginDescriptionTextView = findViewById<TextView>(R.id.login_description)
                        loginDescriptionTextView.text = description
                    }
                }
                val emailTextView = findViewById<EditText>(R.id.email_login)
                // The email box is enabled again here, whatever state it was in before branding
                // was applied.
                emailTextView.isEnabled = true
                val preAuthUsername = Token.getPreAuthUsername()
                // A stored pre-auth username overwrites any text createView put into the box from
                // the saved token. Without one, the empty box only gets focus.
                if (preAuthUsername.isNullOrBlank()) {
                    findViewById<EditText>(R.id.email_login).requestFocus()
                } else {
                    findViewById<EditText>(R.id.email_login).setText(preAuthUsername)
                }
            }
        }
    }

    /**
     * Initializes the UI based on whether the tenant already has a programCode
     */
    @SuppressLint("CheckResult")
    private fun createView() = viewModel.uiScope.launch {
        // Runs on the view model's uiScope, so the view setup below happens inside a coroutine
        // started after onCreate has returned.
        AppLogger.logInfo("Not authenticated...displaying login screen")
        // Read before any view work; the final when block uses it to choose between applying
        // branding and prompting for a program code.
        val programCode = Token.getProgramCode()
        // If a saved username is available, attempt logging in right away.
        // A ONE tenant is logged in by applyProgramDetails instead.
        if (userIdHandler.token != null && Token.loadProgramDetails()?.briribexONETenant != true) {
            // Authentication starts here before the layout is inflated. The rest of createView
            // still runs and builds the form behind it.
            login()
        }
        // The data binding gets the view model and this activity as lifecycle owner, so bound
        // LiveData in the layout updates only while the activity is active.
        val binding = ActivityLoginBinding.inflate(layoutInflater)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this@LoginActivity
        setContentView(binding.root)

        findViewById<TextView>(R.id.terms_of_service_text).apply {
            // LinkMovementMethod makes links embedded in these texts clickable; without it they
            // would render but not respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<TextView>(R.id.privacy_statement_checkbox_text).apply {
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<TextView>(R.id.privacy_statement).apply {
            movementMethod = LinkMovementMethod.getInstance()
        }

        val serverUrlBox = findViewById<EditText>(R.id.server_url)
        val resetButton = findViewById<Button>(R.id.clear_programcode_button)
        val serverSpinner = findViewById<Spinner>(R.id.server_url_spinner)
        val loginButton = findViewById<Button>(R.id.login_button)

        //set the last used email address in the text field
        val emailTextView = findViewById<EditText>(R.id.email_login)
        // The saved id is shown without the configured suffix. Example with suffix "@s": a stored
        // "abc%40s" decodes to "abc@s" and is shown as "abc". A stored "abc@d" does not end with
        // the suffix and is shown whole. A null token sets empty text.
        var savedUserToken = userIdHandler.token
        savedUserToken?.let {
            var decodedId = Uri.decode(it)
            val suffix = getString(R.string.email_suffix)
            if (suffix.isNotEmpty() && decodedId.endsWith(suffix)) {
                decodedId = decodedId.removeSuffix(suffix)
            }
            savedUserToken = decodedId
        }
        emailTextView.setText(savedUserToken)

        //when the user click the enter button instead of sign in we will trigger the sign in button
        viewModel.canSubmit.observe(this@LoginActivity, Observer {
            // The IME "go" action is bound only while canSubmit is true and is removed otherwise,
            // so the keyboard cannot submit while the checkboxes are unchecked.
            if (it == true) {
                findViewById<EditText>(R.id.email_login).setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(view: TextView?, id: Int, event: KeyEvent?): Boolean {
                        //trigger sign in on the IME "go" action
                        if (id == EditorInfo.IME_ACTION_GO) {
                            loginButton.performClick()
                            return true
                        }
                        return false
                    }
                })
            } else {
                findViewById<EditText>(R.id.email_login).setOnEditorActionListener(null)
            }
        })

        //event for login button pressed
        loginButton.setOnClickListener {
            AppLogger.logDebug("Login button clicked", null, "LoginActivity")
            // Login needs a non-empty email box, a non-empty server URL and canSubmit true. If any
            // one fails, only a toast is shown and no state is saved.
            if (findViewById<EditText>(R.id.email_login).text.isNotEmpty()
                    && serverUrlBox.text.isNotEmpty()
                    //Only allow login when terms and policy check boxes are selected
                    && viewModel.canSubmit.value == true) {

                // persist form that was used for login
                val emailAndSuffix = findViewById<EditText>(R.id.email_login).text.toString()
                val suffix = getString(R.string.email_suffix)
                // Example with suffix "@s": "abc" becomes "abc@s", while "abc@d" is kept as typed
                // because it already has an "@". With an empty suffix, the input is always kept
                // unchanged.
                val emailWithSuffix =
                        when {
                            suffix.isEmpty() -> emailAndSuffix
                            emailAndSuffix.contains("@") -> emailAndSuffix
                            else -> emailAndSuffix + suffix
                        }

                // Saved before login() runs, so the next createView can restore this id into the
                // email box.
                userIdHandler.token = emailWithSuffix
                // The typed server URL is stored globally before authentication starts, and it
                // replaces whatever URL was set before.
                PrilavikOne.setPrilavikUrl(serverUrlBox.text.toString())
                login()
            } else {
                showToast(R.string.toast_login_validate)
            }
        }

        //event for reset button pressed
        resetButton.setOnClickListener {
            AppLogger.logDebug("Clear program code button clicked", null, "LoginActivity")
            // The reset button goes through the same path as the back key, clearing the stored
            // token and restoring the default form when the fragment back stack is empty.
            onBackPressed()
        }

        //event for back button pressed
        findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            AppLogger.logDebug("Back button clicked", null, "LoginActivity")
            onBackPressed()
        }

        // The spinner is set to the position of the current server URL within the server array
        // resource, and the URL box is filled with the same value.
        serverSpinner.setSelection(listOf(*resources.getStringArray(R.array.prilavik_server_array)).indexOf(PrilavikOne.getPrilavikUrl()))
        serverUrlBox.setText(PrilavikOne.getPrilavikUrl())

        // Once installed, the listener copies the chosen spinner entry into the URL box, so
        // picking a server overwrites any URL typed by hand.
        class SpinnerSyncRunnable(private val spinner: Spinner, private val editText: EditText) : Runnable {
            override fun run() {
                //set selected item in spinner as text in editText
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                        editText.setText(spinner.selectedItem.toString())
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {

                    }
                }
            }
        }

        //sync the selected item in spinner with editText
        serverSpinner.post(SpinnerSyncRunnable(serverSpinner, serverUrlBox))

        // The server URL box, the spinner and the reset button are only visible while
        // easterEggUnlocked is true. Both false and null hide them with GONE, so they take no
        // space in the layout.
        class LoginVisibilityObserver(private val editText: EditText, private val spinner: Spinner, private val button: Button) : Observer<Boolean?> {
            override fun onChanged(t: Boolean?) {
                val canShowUrlInputs = t == true
                editText.visibility = if (canShowUrlInputs) View.VISIBLE else View.GONE
                spinner.visibility = if (canShowUrlInputs) View.VISIBLE else View.GONE
                button.visibility = if (canShowUrlInputs) View.VISIBLE else View.GONE
            }
        }

        viewModel.easterEggUnlocked.observe(this@LoginActivity,
                LoginVisibilityObserver(serverUrlBox, serverSpinner, resetButton)
        )

        // Load the program logo, if any
        val splashImage = findViewById<ImageView>(R.id.logo)
        // The logo is loaded without a placeholder. applyProgramDetails may load the same URL
        // again later, this time with the progress placeholder.
        val programDetails = Token.loadProgramDetails()
        programDetails?.let {
            it.imageUrl?.let { url ->
                Glide.with(this@LoginActivity)
                        .load(url)
                        .into(splashImage)
            }
        }

        splashImage.setOnClickListener {
            // Each tap on the logo goes to the view model, which tracks the taps that set
            // easterEggUnlocked.
            viewModel.tapEasterEgg()
        }
        splashImage.setOnLongClickListener {
            // Returning true consumes the long press, so a normal click is not also delivered when
            // the finger lifts.
            viewModel.sendLogs(this@LoginActivity)
            true
        }
        when {
            // A stored non-blank program code leads to branding, or to immediate login for a ONE
            // tenant. A null or blank code leads to the program code prompt.
            !programCode.isNullOrBlank() -> applyProgramDetails()
            else -> promptForProgramCode()
        }
    }

    /**
     * Creates a drawable from the splash background graphic resource
     *
     * @param activity The current activity
     * @return Drawable representation of the splash screen background graphic resource
     */
    private fun loadSplashBackground(activity: Activity) =
            VectorDrawableCompat.create(activity.resources, R.drawable.ic_backgroundsplashscreen, activity.theme)

    /**
     * Creates a color drawable from the color resource
     *
     * @param context The current context
     * @return Color drawable representation of the log in background color variable
     */
    private fun createColoredBackground(context: Context): ColorDrawable {
        // The color is resolved through ContextCompat, so the lookup also works on older API
        // levels.
        val color = ContextCompat.getColor(context, R.color.login_background_color)
        return ColorDrawable(color)
    }

    private fun promptForProgramCode() {
        if ("te" == "one") {
            // Remove the change notification if the user selects to change icon
            val preferences = SecurePreferences.getUnencryptedView()
            val editThemePreferences = preferences.edit()
            editThemePreferences.remove("PREF_KEY_NOTIFIED_CHANGE_ICON")
            editThemePreferences.apply()
            val fragment = ProgramCodeFragment()
            try {
                val emailTextView = findViewById<EditText>(R.id.email_login)
                emailTextView.isEnabled = false
                findViewById<FrameLayout>(R.id.main_login_container).visibility = View.GONE
            } catch (ex: IllegalStateException) {
                val programCodeStored = Token.getProgramCode() != null
                val dataMap = mutableMapOf(
                        "Token" to Token.token.toString().isNotEmpty().toString(),
                        Pair("Programcode entered", programCodeStored.toString())
                )

                AppLogger.logEvent("There was an error accessing a view in promptForProgramCode()",
                        ex, "LoginActivity", dataMap)
                return
            }
            supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                    super.onFragmentAttached(fm, f, context)
                    findViewById<FrameLayout>(R.id.main_login_container).visibility = View.VISIBLE
                    supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
                }
            }, false)
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commit()
            supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                    super.onFragmentAttached(fm, f, context)
                    f.onHiddenChanged(true)
                }

                override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
                    super.onFragmentDetached(fm, f)
                    f.onHiddenChanged(false)
                    applyProgramDetails()
                    supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
                }
            }, false)
        }
    }

    /**
     * Used when user clicks on reset button
     */
    private fun resetLoginToDefaults() {
        // The bundled default logo is converted to a bitmap and then loaded into the logo view
        // through ImageLoader.
        val drawable = ContextCompat.getDrawable(this, R.drawable.login_logo)
        val bitmap = drawable?.toBitmap()

        try {
            bitmap?.let {
                ImageLoader.loadBitmapInto(this, it, findViewById<ImageView>(R.id.logo))
            }
            // The email box, its hint and the description go back to their string resources, and
            // both consent checkboxes are unchecked. This undoes the branding and the consent
            // given earlier.
            findViewById<EditText>(R.id.email_login).text?.clear()
            findViewById<EditText>(R.id.email_login).hint = getString(R.string.hint_email_login)
            findViewById<TextView>(R.id.login_description).text = getString(R.string.login_label)
            (findViewById<CheckBox>(R.id.terms_of_service_checkbox)).isChecked = false
            (findViewById<CheckBox>(R.id.privacy_statement_checkbox)).isChecked = false
        } catch (ex: IllegalStateException) {
            val programCodeStored = Token.getProgramCode() != null
            val dataMap = mutableMapOf(
                    "Token" to Token.token.toString().isNotEmpty().toString(),
                    Pair("Programcode entered", programCodeStored.toString())
            )
            // A failing view lookup is logged as an event with the program code status instead of
            // being rethrown, so a reset never crashes the activity.
            AppLogger.logEvent("There was an error accessing a view in resetLoginToDefaults()",
                    ex, "LoginActivity", dataMap)
        }
    }


    /**
     * Used when user clicks on reset button
     */
    private fun clearToken() {
        // Removes the stored authentication token held by Token. userIdHandler.token, which holds
        // the saved user id, is left as it is.
        Token.clearStoredToken()
    }

    /**
     * Handler which creates an alert when there is a connection issue
     */
    private fun showConnectionDialog() {
        // When online, the dialog offers a retry, and "yes" calls login() again. When offline,
        // "OK" closes the activity only if the device is still offline and offline mode is not
        // enabled at that moment.
        if (isOnline()) {
            MessageQueue.showAlertRes(
                    titleResId = R.string.error_text,
                    messageResId = R.string.login_retry_dialog,
                    action1TitleResId = R.string.yes_text,
                    action1 = {
                        login()
                    },
                    action2TitleResId = R.string.no_text,
                    dismiss = {}
            )
        } else {
            MessageQueue.showAlertRes(
                    titleResId = R.string.error_text,
                    messageResId = R.string.internet_connect_bad,
                    action1TitleResId = R.string.ok_text,
                    action1 = {
                        if (!isOnline()
                                && AppState.getOfflineEnabled().value != true
                        ) {
                            finish()
                        }
                    }
            )

        }
    }

    override fun onLoginStarted() {
        // Remove the program code fragment
        if (packageManager != null) {
            // The first ProgramCodeFragment found is removed once login begins, so the program
            // code prompt does not stay over the login flow.
            val cachedFragment = supportFragmentManager.fragments.filterIsInstance<ProgramCodeFragment>().getOrNull(0)
            if (cachedFragment != null) {
                supportFragmentManager
                        .beginTransaction()
                        .remove(cachedFragment)
                        .commit()
            }
        }
    }

    override fun onLoginFailed() {
        login()
    }

    /**
     * Override the standard finish method to set the animations
     *
     * @see [finish]
     */
    override fun finish() {
        // The slide transition is applied right after super.finish so that it overrides the
        // default exit animation.
        super.finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    /**
     * Intercept the back button press, clear the saved token and reset UI
     *
     * @see [onBackPressed]
     */
    override fun onBackPressed() {
        // If fragments are on the back stack, back pops them as usual. Otherwise it shows the
        // program code prompt, restores the default form and clears the stored token, and it never
        // leaves the activity.
        if (supportFragmentManager.backStackEntryCount != 0) {
            super.onBackPressed()
        } else {
            promptForProgramCode()
            resetLoginToDefaults()
            clearToken()
        }
    }

    /**
     * Initializes the UI based on the status of the saved token
     *
     * @param savedInstanceState Saved instance state, passed directly to the superclass [BaseActivity]
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The same slide transition used by finish is applied on entry.
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        // The view model is scoped to this activity, so it and its uiScope survive configuration
        // changes.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // A boolean resource chooses between a plain color background and the vector splash
        // graphic for the window.
        window.setBackgroundDrawable(
                when {
                    resources.getBoolean(R.bool.use_login_colored_background) -> createColoredBackground(this)
                    else -> loadSplashBackground(this)
                }
        )
        // Shows connection error dialog otherwise loads the saved token if available.
        if (!isOnline() && AppState.getOfflineEnabled().value != true) {
            // Offline without offline mode, only the connection dialog is shown and no view is
            // built.
            showConnectionDialog()
        } else {
            viewModel.uiScope.launch {
                // ensureAuthenticated suspends on uiScope. Locked and Valid both count as a usable
                // saved token, while Empty and Expired show the login form.
                when (Token.ensureAuthenticated()) {
                    ValidityState.Locked, ValidityState.Valid -> {
                        // With PIN lock enabled and no full authentication yet, the saved user id
                        // is cleared before createView runs. This also keeps createView from
                        // starting login automatically.
                        if (AppState.getPinLockEnabled().value == true
                                && !AuthManager.hasFullAuthHappened()
                        ) {
                            userIdHandler.token = null
                            createView()
                            return@launch
                        }
                        AppLogger.logInfo("Saved token found...loading main screen")
                        // A usable token goes straight to MainActivity, and finish removes this
                        // activity from the back stack.
                        startActivity(
                                Intent(this@LoginActivity, MainActivity::class.java)
                        )
                        finish()
                    }
                    ValidityState.Empty, ValidityState.Expired -> createView()
                }
            }
        }
    }

    /**
     * Starts authentication and opens the main screen once it succeeds.
     *
     * @see [AuthManager.authenticate]
     */
    fun login() = viewModel.uiScope.launch {
        // The callback opens MainActivity and finishes this activity only when isLoggedIn is true.
        // A false result leaves the login screen as it is.
        AuthManager.authenticate(this@LoginActivity) { isLoggedIn ->
            if (isLoggedIn) {
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                finish()
            }
        }
    }
}
