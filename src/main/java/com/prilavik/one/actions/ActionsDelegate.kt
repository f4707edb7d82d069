package com.prilavik.one.actions

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import com.prilavik.one.PrilavikOne
import com.prilavik.one.app.AppScreen
import com.prilavik.one.app.CardDefinition
import com.prilavik.one.app.Card
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.MethodCall
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.models.OneError
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.Result
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.controls.ActionControl
import com.prilavik.one.controls.BaseComponent
import com.prilavik.one.controls.ChatAction
import com.prilavik.one.controls.ConfirmAction
import com.prilavik.one.controls.EmailControl
import com.prilavik.one.controls.FieldComponent
import com.prilavik.one.controls.FieldElement
import com.prilavik.one.controls.ListControl
import com.prilavik.one.controls.MessageAction
import com.prilavik.one.controls.MultiAction
import com.prilavik.one.controls.NamedAction
import com.prilavik.one.controls.NavigateAction
import com.prilavik.one.controls.OpenAppActionData
import com.prilavik.one.controls.OpenCardActionData
import com.prilavik.one.controls.LinkControl
import com.prilavik.one.controls.PhoneAction
import com.prilavik.one.controls.SetDataAction
import com.prilavik.one.controls.TextControl
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.utils.StringUtils
import com.prilavik.one.utils.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * The ActionsDelegate handles an execution of an action and the various steps associated with that execution.
 */
class ActionsDelegate
/**
 * Initialize the delegate for action execution.  As soon as this delegate is initialized, its internal coroutine scope
 * is alive.  It must be cancelled when done.
 *
 * @param cloudApplication The current CloudApplication with which to execute actions.
 * @param cardName The card-level name to use for the method call.
 * @param cardGuid The card-level GUID to use for the method call.
 * @param cardIndex The card-level "category application ID" that we pass to the method call.
 * @param card The Card object to be associated with the actions (null if there is none).
 * @param screenName The screen name to use for the method call.
 */
constructor(private val cloudApplication: CloudApplication, private val cardName: String?, private val cardGuid: String?, private val cardIndex: Int, private val card: Card? = null, private val screenName: String? = null) {

    // This is set only when the dialog is shown or dismissed on a live Activity.
    private var progressVisible = false

    private var progressDialog: ProgressDialog? = null

    // This delegate's own cached thread pool is the default context for executeAction(),
    // withProgress() and withoutProgress().
    private val coroutineScope = Executors.newCachedThreadPool().asCoroutineDispatcher()
    private val progressMutex: Mutex = Mutex()

    // The value is -1 when there is no card. It is sent with the share metric and used for
    // refreshCard().
    private val cardId: Long
        get() = card?.cardId ?: -1

    /**
     * Execute implementation for a ShareAction
     */
    internal suspend fun executeShareAction(context: Context, action: FieldElement, viewModel: ViewModel, actions: ActionQueue): Boolean = withoutProgress(context) {
        // Bindings in the share text are resolved against the given ViewModel before sending.
        val shareText = viewModel.resolveBindings(action.getTitle())
        val sendIntent = Intent().apply {
            setAction(Intent.ACTION_SEND)
            putExtra(Intent.EXTRA_TEXT, shareText)
            setType("text/plain")
        }

        // verify the intent will resolve to at least one activity
        if (sendIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.action_share_via)))

            // Log Shared metric
            if (cloudApplication is CardDefinition) {
                // The share metric is posted only for a CardDefinition, in the background, after
                // the chooser opens.
                val jo = JSONObject()
                jo.put("CardId", this@ActionsDelegate.cardId)
                jo.put("Action", "Share")
                HttpHelper.post("badging/clientmetric", jo, quietly = true)
            }
            true
        } else {
            withContext(Dispatchers.Main) {
                // Display Toast
                context.showToast(R.string.toast_no_app_for_share)
            }
            false
        }
    }

    // The mutex makes concurrent callers share one dialog. It stays bound to the first context
    // passed in, and later contexts are ignored.
    suspend fun getOrCreateProgressDialog(context: Context): ProgressDialog = progressMutex.withLock {
        progressDialog ?: ProgressDialog(context).apply {
            setCancelable(false)
            setMessage(context.getString(R.string.processing_dialog))
        }.also {
            progressDialog = it
        }
    }

    /**
     * Hide any visible loading dialog in the specified context.
     *
     * This also happens at the end of executeAction().
     *
     * @param context The current UI context (activity).
     */
    suspend fun hideProgress(context: Context) {
        withContext(Dispatchers.Main) {
            // Dialog windows cannot be dismissed or shown on a finishing or destroyed Activity.
            // For a non-Activity context nothing happens and progressVisible is left unchanged.
            if (context is Activity && !context.isFinishing && !context.isDestroyed) {
                getOrCreateProgressDialog(context).dismiss()
                progressVisible = false
            }
        }
    }

    /**
     * Execute the function at the current cloudApplication level.
     *
     * When no response arrives, the user is asked whether to try again.
     *
     * @param context The current UI context (activity).
     * @param request The MethodCall to execute.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return The response (if any) from the server.
     */
    suspend fun postAppMessage(context: Context, request: MethodCall, viewModel: ViewModel): Result<*>? {

        // Send request
        // These fields are reset before every send, so a retried request is serialized the same
        // way.
        request.setEnabled(false)
        request.setTooltip(null)
        request.setSessionId(UUID.fromString("00000000-0000-0000-0000-000000000000"))
        request.languageCode = AppUtils.getLanguageTag()
        request.setPriority(0)
        // The request is serialized against the given ViewModel.
        val methodCallData = request.toJson(viewModel)

        AppLogger.logInfo("Post Function Json: $methodCallData")

        val result = HttpHelper.post("execute/method", methodCallData)

        // See if response was not received
        if (result !is VoidResult) {
            return result
        }
        // A VoidResult means no response arrived. The caller suspends here until the user answers
        // the alert. Yes resumes with the result of a fresh attempt, while No or dismissing
        // resumes with the original VoidResult.
        return suspendCancellableCoroutine { continuation ->
            MessageQueue.showAlertRes(R.string.timeout_text, R.string.error_app_method_timeout_message,
                    R.string.yes_text, {
                        // Try the same request again
                        CoroutineScope(coroutineScope).launch {
                            // The alert callback cannot suspend, so the retry runs in a new
                            // coroutine on this delegate's pool. Because the retry recurses, a
                            // second timeout shows the alert again.
                            continuation.resume(postAppMessage(context, request, viewModel))
                        }
                    },
                    R.string.no_text, { continuation.resume(result) },
                    dismiss = { continuation.resume(result) })
        }
    }

    /**
     * Queue a reset entry so that the results are refreshed.
     */
    private fun resetResults(actions: ActionQueue) {
        actions.addEntry(ActionQueue.BUILT_IN_RESET_RESULT)
    }

    /**
     * Show a loading dialog in the specified context.
     *
     * It is hidden at the end of executeAction() and when an action runs without progress, or manually with hideProgress().
     *
     * @param context The current UI context (activity).
     */
    suspend fun showProgress(context: Context) {
        withContext(Dispatchers.Main) {
            if (context is Activity && !context.isFinishing && !context.isDestroyed) {
                getOrCreateProgressDialog(context).show()
                progressVisible = true
            }
        }
    }

    // Call this when the delegate is done. A dialog is dismissed only if one was created.
    fun cancel() {
        coroutineScope.close()
        coroutineScope.cancelChildren()
        progressDialog?.dismiss()
    }

    suspend fun <T> withProgress(
        context: Context,
        scope: CoroutineContext = coroutineScope,
        block: suspend CoroutineScope.() -> T
    ): T {
        // The flag is checked so an already visible dialog is not shown again. It only changes
        // when the context is a live Activity.
        if (!progressVisible) {
            showProgress(context)
        }
        return withContext(scope) { block() }
    }

    suspend fun <T> withoutProgress(
        context: Context,
        scope: CoroutineContext = coroutineScope,
        block: suspend CoroutineScope.() -> T
    ): T {
        if (progressVisible) {
            hideProgress(context)
        }
        return withContext(scope) { block() }
    }

    /**
     * Execute the action.
     *
     * @param context The current UI context (activity).
     * @param action The action to execute.
     * @param viewModel The ViewModel the action belongs to (null for the cloudApplication's root ViewModel).
     * @return An ActionQueue with the entries the action produced.
     */
    suspend fun executeAction(context: Context, action: FieldComponent<*>, viewModel: ViewModel?): ActionQueue {
        return withContext(coroutineScope) {
            val cardViewModel = cloudApplication.viewModel
            val newActions = ActionQueue()
            // An invisible action yields an empty, unhandled queue and is never queued offline.
            if (!AppUtils.isControlVisible(action, cloudApplication, viewModel)) {
                return@withContext newActions
            }
            // A nested ViewModel is written into the root under the nearest enclosing list's
            // selected-item field. Without a list or with a blank name, nothing is stored.
            if (viewModel != null && viewModel != cardViewModel) {
                // Store the nested ViewModel in the root ViewModel under the name of the enclosing list
                val rootCard = findRootAction(action)
                if (rootCard != null) {
                    rootCard.selectedItem?.takeIf { it.isNotBlank() }?.let { name ->
                        cardViewModel.fillField(name, viewModel)
                    }
                }
            }
            // A null viewModel falls back to the root ViewModel of the cloudApplication.
            val result = action.execute(context, this@ActionsDelegate, viewModel ?: cloudApplication.viewModel, newActions)
            newActions.setHandled(result)
            // An offline queue entry is added only when the action was not handled, the device is
            // offline, the offline flag is true, and the card supports offline mode.
            withContext(Dispatchers.Main) {
                // If it wasn't handled while offline and is CardDefinition
                if (!newActions.isHandled() && !PrilavikOne.isOnline() &&
                        // and it's offline enabled
                        AppState.getOfflineEnabled().value == true &&
                        cloudApplication is CardDefinition && cloudApplication.isOfflineModeSupported) {
                    // register that it failed so we can add it to the queue
                    newActions.addEntry(ActionQueue.BUILT_IN_OFFLINE_QUEUE)
                }
            }
            // Progress is hidden after every executed action, whatever its result. The
            // invisible-action return above skips this and leaves handled false.
            hideProgress(context)
            newActions
        }
    }

    /**
     * Execute a choice/message action (show an OK message or other message, etc.).
     *
     * @param action The Action to execute.
     * @param context The current UI context (activity).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeChoiceAction(context: Context, action: MessageAction, viewModel: ViewModel?, actions: ActionQueue): Boolean {
        return withoutProgress(context) {
            executeAlertAction(viewModel ?: cloudApplication.viewModel, action, context)
        }
    }

    /**
     * Execute a request action (ask a question and get a Yes or No answer, etc.).
     *
     * @param action The Action to execute.
     * @param context The current UI context (activity).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeRequestAction(context: Context, action: ConfirmAction, viewModel: ViewModel?, actions: ActionQueue): Boolean {
        // Request actions run on the main thread rather than this delegate's pool.
        return withoutProgress(context, Dispatchers.Main) {
            executeConfirmInvokeAction(this@ActionsDelegate, context, action, viewModel ?: cloudApplication.viewModel, actions)
        }
    }

    /**
     * Execute a link action.
     *
     * @param action The Action to execute.
     * @param context The current UI context (activity).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeLinkAction(context: Context, action: EmailControl, viewModel: ViewModel?, actions: ActionQueue): Boolean {
        return withoutProgress(context) {
            EmailActionRunner(viewModel ?: cloudApplication.viewModel, action, context)()
        }
    }

    /**
     * Execute an open action.
     *
     * @param action The Action to execute.
     * @param context The current UI context (activity).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeOpenAction(context: Context, action: ActionControl, viewModel: ViewModel?, actions: ActionQueue): Boolean {
        return withoutProgress(context) {
            GoBackActionRunner(actions)()
        }
    }


    /**
     * Execute a scan action.
     *
     * @param action The Action to execute.
     * @param context The current UI context (activity).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeScanAction(context: Context, action: TextControl, viewModel: ViewModel?, actions: ActionQueue): Boolean {
        return withoutProgress(context) {
            GoToDetailActionRunner(actions)()
        }
    }

    /**
     * Execute an InvokeAction action (invokes an action of the cloudApplication's root ViewModel to run a server side method).
     *
     * @param action The Action to execute.
     * @param context The current UI context (activity).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeInvokeAction(context: Context, action: NamedAction, viewModel: ViewModel?, actions: ActionQueue): Boolean {
        return withProgress(context) {

            // Build base request object
            val request = buildRequest()
            val cardViewModel = cloudApplication.viewModel

            // Populate request information
            request.typeName = action.actionName
            val typeName = request.typeName
            // The action name must be non-blank and present in the root ViewModel. Otherwise
            // progress is hidden and only an error is logged.
            if (!typeName.isNullOrBlank() && cardViewModel.getAction(typeName) != null) {
                request.loadParams(cardViewModel)
                // Exceptions from the server call are logged and reported as false.
                try {
                    executeServerActions(context, request, cardViewModel, actions)
                } catch (e: Exception) {
                    AppLogger.logError(e.message, e)
                    false
                }
            } else {
                hideProgress(context)
                val errorBuilder = StringBuilder().apply {
                    append("*** \n MicroApp Error: ")
                    append(cloudApplication.name)
                    append("\nInvoke Error with ViewModel:")
                    append(request.baseName)
                    append("\n Error:")
                    if (typeName.isNullOrBlank()) {
                        append("Action Name Missing")
                    } else {
                        // When the name is non-blank, this branch is reached only because the
                        // action is missing.
                        if (cardViewModel.getAction(request.typeName) == null) {
                            append("Action \"")
                            append(request.typeName)
                            append("\" not found in view model.")
                        }
                    }
                }
                AppLogger.logError(errorBuilder.toString())
                false
            }
        }
    }

    /**
     * Execute a form action.
     *
     * @param action The Action to execute.
     * @param context The current UI context (activity).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeFormAction(context: Context, action: LinkControl, viewModel: ViewModel?, actions: ActionQueue): Boolean {
        // Form actions also run on the main thread.
        return withoutProgress(context, Dispatchers.Main) {
            LinkActionRunner(viewModel ?: cloudApplication.viewModel, action, context)()
        }
    }

    /**
     * Execute multiple, ordered actions in sequence (execute the next action only after the previous action completes,
     * and stop running any further actions if any action fails).
     *
     * @param action The Action to execute.
     * @param context The current UI context (activity).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeMultiAction(context: Context, action: MultiAction, viewModel: ViewModel?, actions: ActionQueue) : Boolean {
        return withoutProgress(context) {
            var result = true
            // Hidden sub-actions are skipped without changing the result, so an empty or fully
            // hidden list returns true. All sub-actions add to the same queue.
            for (subAction in action.actions) {
                if (!AppUtils.isControlVisible(subAction, cloudApplication, viewModel)) {
                    continue
                }
                result = subAction.execute(context, this@ActionsDelegate, viewModel ?: cloudApplication.viewModel, actions)
                // Actions after the first false one are never run.
                if (!result) {
                    // If any actions didn't complete successfully, stop here.
                    break
                }
            }
            result
        }
    }

    suspend fun executeNavigateAction(context: Context, action: NavigateAction, viewModel: ViewModel?, actions: ActionQueue): Boolean {
        return withoutProgress(context) {
            // With a card, navigation always opens the current card without a payload, and any
            // target screen is ignored.
            if (card != null) {
                actions.addEntry(ActionQueue.BUILT_IN_OPEN_CURRENT)
                true
            } else {
                val targetScreenName = action.targetScreen
                // A missing screen name or an unknown screen logs an error and returns false
                // without adding an entry.
                if (targetScreenName == null) {
                    AppLogger.logError("Could not execute navigate action, as the screen name was not given.")
                    false
                } else {
                    val targetScreen = cloudApplication.getScreen(targetScreenName)
                    if (targetScreen == null) {
                        AppLogger.logError("Corrupted app data: Tried to navigate to screen \"$targetScreenName\", but no screen with that name exists.")
                        false
                    } else {
                        actions.addEntry(ActionQueue.BUILT_IN_OPEN_CURRENT, NavigateResultData(action.isClearStack, targetScreen))
                        true
                    }
                }
            }
        }
    }

    /**
     * Execute a call action.
     *
     * @param action The Action to execute.
     * @param context The current UI context (activity).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeCallAction(context: Context, action: OpenAppActionData, viewModel: ViewModel?, actions: ActionQueue): Boolean {
        return withoutProgress(context) {
            OpenAppActionRunner(context, action, viewModel ?: cloudApplication.viewModel)()
        }
    }

    /**
     * Execute an upload action.
     *
     * @param action The Action to execute.
     * @param context The current UI context (activity).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeUploadAction(context: Context, action: OpenCardActionData, viewModel: ViewModel?, actions: ActionQueue): Boolean {
        return withoutProgress(context) {
            OpenCardActionRunner(viewModel ?: cloudApplication.viewModel, action, context)()
        }
    }

    /**
     * Execute a Submit action.
     *
     * @param action The Action to execute.
     * @param context The current UI context (activity).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeSubmitAction(context: Context, action: ChatAction, viewModel: ViewModel?, actions: ActionQueue): Boolean {
        return withoutProgress(context) {
            OpenChatActionRunner(viewModel ?: cloudApplication.viewModel, action, context)()
        }
    }

    // A throwaway queue is used, so any entries this action adds are discarded.
    suspend fun executeSwitchAction(context: Context, action: PhoneAction, viewModel: ViewModel?) = withoutProgress(context) {
        PhoneActionCoroutine(viewModel ?: cloudApplication.viewModel, action, context).run()
    }

    /**
     * Executes vanilla server actions.
     *
     * @param context The current UI context (activity).
     * @param request The MethodCall object to execute (the target action should be preconfigured; we'll fill in the important
     * values from earlier).
     * @param viewModel The root ViewModel containing the target action.
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @return True if we should allow other actions queued behind this one to execute;
     * false to require another user action.
     */
    suspend fun executeServerActions(context: Context, request: MethodCall, viewModel: ViewModel, actions: ActionQueue): Boolean {
        // Server actions run on Dispatchers.Default, not on this delegate's pool.
        return withContext(Dispatchers.Default) {

            var result = false
            val isCard = cloudApplication is CardDefinition
            val httpResult = try {
                // isEnabled() is read here, before postAppMessage() sets it to false. The header
                // is shown only for an offline-capable card with the offline flag true (null
                // counts as off) and a request that is not enabled.
                request.setShowHeader(false)
                if (cloudApplication is CardDefinition){
                    request.setShowHeader(
                            cloudApplication.isOfflineModeSupported
                        && (AppState.getOfflineEnabled().value == true)
                        && !request.isEnabled()
                    )
                }
                // Exceptions while sending return false without any alert to the user.
                postAppMessage(context, request, viewModel)
            } catch (e: Exception) {
                AppLogger.logError(e.message, e)
                return@withContext false
            }

            // A null result leaves the result false and shows nothing.
            try {
                // Response received
                if (httpResult != null) {

                    // Get an error message (if there is one)
                    val error = (httpResult as? JsonResult)?.data?.optJSONObject("Error")

                    // If the error exists
                    if (error != null) {
                        // Display the error
                        MessageQueue.postError(OneError(error))
                    } else {
                        val response = httpResult.response
                        // Check to see if the execution was successful
                        if (response != null && response.isSuccessful && httpResult is JsonResult) {

                            // Assign our result value
                            result = cloudApplication.applyOutputParams(httpResult.data, request)
                            // Only a card whose response has CardState 1 or 2 is refreshed from
                            // the server. Everything else, including non-card applications, gets a
                            // reset entry instead.
                            if (isCard && isCardStateActive(httpResult)) {

                                // Need to refresh the card due to changes on the server
                                CardRepository.refreshCard(this@ActionsDelegate.cardId, true)
                            } else {
                                resetResults(actions)
                            }
                        } else {
                            result = false
                            // Show the error
                            MessageQueue.showAlert(context.getString(R.string.error_msg_title),
                                    context.getString(R.string.error_http_status_code, response?.code ?: "-1"),
                                    context.getString(R.string.ok_text))
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.logError(e.message, e)
                return@withContext false
            }

            // Return the result
            result
        }
    }


    /**
     * Set the data value to the fields in the SetDataAction object.
     *
     * @param context The current UI context (activity).
     * @param action The SetDataAction naming a field at the root level of the current ViewModel
     * @param viewModel The root ViewModel at the cloudApplication level (CardDefinition or MicroApp).
     * @param actions An ActionQueue from which the final actions (runnables) will be created and returned.
     * @return Always true.
     */
    internal suspend fun executeSetDataAction(context: Context, action: SetDataAction, viewModel: ViewModel, actions: ActionQueue): Boolean {
        return withProgress(context) {
            // A missing field name or an unknown field changes nothing and queues no reset, yet
            // still returns true.
            action.field?.let { fieldName ->
                viewModel.getField(fieldName, true)?.let {
                    // An unrecognized data type stores null. DateTimeMax and DateTimeMin are fixed
                    // strings, while DateTimeNow is formatted with StringUtils.isoDateFormat.
                    val value: Any? = when (action.dataType) {
                        SetDataAction.DataType.True -> true
                        SetDataAction.DataType.False -> false
                        SetDataAction.DataType.IntZero -> 0
                        SetDataAction.DataType.IntMax -> Integer.MAX_VALUE
                        SetDataAction.DataType.IntMin -> Integer.MIN_VALUE
                        SetDataAction.DataType.EmptyString -> ""
                        SetDataAction.DataType.EmptyGuid -> UUID.fromString("00000000-0000-0000-0000-000000000000")
                        SetDataAction.DataType.DateTimeNow -> StringUtils.formatDate(Date(System.currentTimeMillis()), "i")
                        SetDataAction.DataType.DateTimeMax -> "9999-12-31T23:59:59"
                        SetDataAction.DataType.DateTimeMin -> "0001-01-01T00:00:00"
                        // A field named by the value wins. Otherwise the value is resolved as a
                        // binding string.
                        SetDataAction.DataType.Custom -> viewModel.getField(action.value)?.value
                                ?: viewModel.resolveBindings(action.value)
                        else -> null
                    }
                    viewModel.fillField(fieldName, value)
                    // A reset is queued only after a value was actually set.
                    resetResults(actions)
                }
            }
            true // Errors are not handled here, so this always reports success.
        }
    }

    /**
     * Finds the nearest enclosing list of a component.
     */
    private fun findRootAction(component: BaseComponent<*>): ListControl? {
        val parent = component.parent ?: return null
        // The walk goes up through parents to the nearest ListControl and returns null at the top.
        return parent as? ListControl ?: findRootAction(parent)
    }

    /**
     * Checks the card state of the JSON response.
     *
     * @param result The JSON response to check.
     *
     * @return True if the response holds a card state of 1 or 2.
     */
    private fun isCardStateActive(result: JsonResult): Boolean {

        val jo = result.data
        // CardState absent, 0, a non-integer (optInt gives -1) or any value other than 1 or 2
        // yields false. For example, 2 gives true and 3 gives false.
        if (jo.has("CardState")) {

            val cardState = jo.optInt("CardState", -1)
            if (cardState != 0) {

                return cardState == 1
                        || cardState == 2
            }
        }
        return false
    }

    /**
     * Start with basic identifying information for a request at the cloudApplication level.  Extra information can
     * be added if needed after receiving this.
     */
    private fun buildRequest(): MethodCall {
        // The mapping is cardName to appId, screenName to routingId, cardGuid to appVersion, and
        // cardIndex to categoryApplicationId.
        return MethodCall().apply {
            appId = cardName
            routingId = screenName
            appVersion = cardGuid
            categoryApplicationId = cardIndex

            // Retrieve the base view model name to execute the method on
            baseName = cloudApplication.viewModel.name

            // Card id and edit permission are set only when a card is present, with edit
            // permission taken from isTask.
            card?.let {
                cardId = it.cardId
                setAllowEdit(it.isTask)
            }
        }
    }

    // Payload of an open-current entry when a target screen was found.
    data class NavigateResultData(val clearStack: Boolean, val screen: AppScreen)

    // Ordered entries of a code and an optional payload, plus whether the action reported success.
    class ActionQueue {
        /**
         * Whether the executed action reported success.
         */
        private var handled: Boolean = false

        private val entries = ArrayList<Pair<Int, Any?>>()

        /**
         * Only one reset entry is kept, at the newest position. Adding a reset to [reset, open]
         * gives [open, reset].
         */
        fun addEntry(index: Int, value: Any? = null) {
            // Adding a reset entry first drops any earlier reset entries
            if (index == BUILT_IN_RESET_RESULT) {
                entries.removeAll { it.first == BUILT_IN_RESET_RESULT }
            }
            entries.add(Pair(index, value))
        }

        fun isHandled(): Boolean = handled

        /**
         * The iterator reads the live list by index, so entries added while iterating are still
         * visited.
         */
        operator fun iterator(): Iterator<Pair<Int, Any?>> = object : Iterator<Pair<Int, Any?>> {
            private var index = 0

            override fun hasNext(): Boolean = index < entries.size

            override fun next(): Pair<Int, Any?> = entries[index++]
        }

        fun setHandled(value: Boolean) {
            handled = value
        }

        companion object {
            /**
             * Reset the results.
             */
            const val BUILT_IN_RESET_RESULT = 0

            /**
             * Navigation result; carries a [NavigateResultData] when a target screen was found.
             */
            const val BUILT_IN_OPEN_CURRENT = 750

            /**
             * The action was not handled and should be added to the local offline queue.
             */
            const val BUILT_IN_OFFLINE_QUEUE = 189

        }
    }
}
