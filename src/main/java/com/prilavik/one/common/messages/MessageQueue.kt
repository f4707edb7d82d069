package com.prilavik.one.common.messages

import android.content.Intent
import android.view.View

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.prilavik.one.PrilavikOne
import com.prilavik.one.common.models.AlertActionModel
import com.prilavik.one.common.models.AlertMessageModel
import com.prilavik.one.common.models.Message
import com.prilavik.one.common.models.OneError
import com.prilavik.one.common.models.SnackMessageModel
import com.prilavik.one.common.models.ToastMessageModel

import java.util.LinkedList
import java.util.Queue

object MessageQueue {
    /**
     * Every queue holder is seeded with an empty LinkedList rather than left without a queue.
     */
    private val alertQueue = MutableLiveData<Queue<AlertMessageModel>>().apply { postValue(LinkedList()) }
    private val snackQueue = MutableLiveData<Queue<SnackMessageModel>>().apply { postValue(LinkedList()) }
    private val toastQueue = MutableLiveData<Queue<ToastMessageModel>>().apply { postValue(LinkedList()) }
    private val errorQueue = MutableLiveData<Queue<OneError>>().apply { postValue(LinkedList()) }
    private val intentQueue = MutableLiveData<Queue<Intent>>().apply { postValue(LinkedList()) }


    /**
     * Each live data exposes only the head of its queue, or null when the queue is empty or
     * absent; later entries are reached only by removing the head through dismissMessage or
     * dismissIntent.
     */
    val alertLiveData: LiveData<AlertMessageModel> = MediatorLiveData<AlertMessageModel>().apply { addSource(alertQueue, Observer { queue ->
        value = queue?.peek()
    }) }
    val snackLiveData: LiveData<SnackMessageModel> = MediatorLiveData<SnackMessageModel>().apply { addSource(snackQueue, Observer { queue ->
        value = queue?.peek()
    }) }
    val toastLiveData: LiveData<ToastMessageModel> = MediatorLiveData<ToastMessageModel>().apply { addSource(toastQueue, Observer { queue ->
        value = queue?.peek()
    }) }
    val errorLiveData: LiveData<OneError> = MediatorLiveData<OneError>().apply { addSource(errorQueue, Observer { queue ->
        value = queue?.peek()
    }) }
    val intentLiveData: LiveData<Intent> = MediatorLiveData<Intent>().apply { addSource(intentQueue, Observer { queue ->
        value = queue?.peek()
    }) }

    /**
     * Queue an alert to be shown
     * @param titleResId - Title of Alert
     * @param messageResId - Main Text
     * @param action1TitleResId - First Button Title
     * @param action1 - First Action
     * @param action2TitleResId - Second Button Title
     * @param action2 - Second Action
     * @param action3TitleResId - Third Button Title
     * @param action3 - Third Action
     * @param dismiss - Action for dismissing the alert
     */
    fun showAlertRes(@StringRes titleResId: Int? = null, @StringRes messageResId: Int? = null,
                     @StringRes action1TitleResId: Int? = null, action1: (() -> Unit)? = null,
                     @StringRes action2TitleResId: Int? = null, action2: (() -> Unit)? = null,
                     @StringRes action3TitleResId: Int? = null, action3: (() -> Unit)? = null,
                     dismiss: (() -> Unit)? = null, view: View? = null
    ) {
        val context = PrilavikOne.appContext

        // Each resource id is resolved only when given, so omitted ids stay null in the queued
        // alert.
        showAlert(
            titleResId?.run { context.getString(this) },
            messageResId?.run { context.getString(this) },
            action1TitleResId?.run { context.getString(this) }, action1,
            action2TitleResId?.run { context.getString(this) }, action2,
            action3TitleResId?.run { context.getString(this) }, action3,
            dismiss, view
        )
    }

    /**
     * Queue an alert to be shown
     * @param title - Title of Alert
     * @param message - Main Text
     * @param action1Title - First Button Title
     * @param action1 - First Action
     * @param action2Title - Second Button Title
     * @param action2 - Second Action
     * @param action3Title - Third Button Title
     * @param action3 - Third Action
     * @param dismiss - Action for dismissing the alert
     */
    fun showAlert(title: String? = null, message: String? = null,
                  action1Title: String? = null, action1: (() -> Unit)? = null,
                  action2Title: String? = null, action2: (() -> Unit)? = null,
                  action3Title: String? = null, action3: (() -> Unit)? = null,
                  dismiss: (() -> Unit)? = null, view: View? = null
    ) {
        // A button exists only when its title is given: a title without an action gets a no-op
        // action, while an action without a title is dropped.
        val action1Model = action1Title?.let { AlertActionModel(it, action1 ?: {})}
        val action2Model = action2Title?.let { AlertActionModel(it, action2 ?: {}) }
        val action3Model = action3Title?.let { AlertActionModel(it, action3 ?: {}) }

        // The same queue is mutated and passed back to alertQueue; when alertQueue yields no
        // queue, the alert is silently dropped.
        alertQueue.value?.run {
            add(AlertMessageModel(title, message, action1Model, action2Model, action3Model, dismiss, view))
            alertQueue.postValue(this)
        }
    }

    /**
     * Queue an email intent with a pre-written email
     * @param recipient - Recipient email address
     * @param subject - Subject (email title)
     * @param text - Text (email body)
     */

    @Suppress("unused")
    fun sendEmail(@StringRes recipient: Int, @StringRes subject: Int?, @StringRes text: Int?) {
        sendEmailRes(arrayOf(recipient), subject, text)
    }

    /**
     * Queue an email intent with a pre-written email
     * @param recipients - Recipients email addresses
     * @param subject - Subject (email title)
     * @param text - Text (email body)
     */
    fun sendEmailRes(@StringRes recipients: Array<Int>, @StringRes subject: Int?, @StringRes text: Int?) {
        val context = PrilavikOne.appContext
        val subjectText = subject?.run { context.getString(this) }
        val messageBodyText =  text?.run { context.getString(this) }
        // Every recipient id is resolved to text; an empty array gives an email with no addresses.
        val recipientTexts = recipients.map { context.getString(it) }.toTypedArray()

        queueEmail(recipientTexts, subjectText, messageBodyText)
    }

    /**
     * Queue an email intent with a pre-written email
     * @param recipients - Recipients email addresses
     * @param subject - Subject (email title)
     * @param text - Text (email body)
     */
    fun queueEmail(recipients: Array<String>, subject: String?, text: String?) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            // message/rfc822 is the MIME type for an email message.
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, recipients)
            // Subject is set only when present, but the body extra is always put, even as null.
            subject?.let {putExtra(Intent.EXTRA_SUBJECT, it)}
            putExtra(Intent.EXTRA_TEXT, text)
        }

        intentQueue.value?.run {
            add(intent)
            intentQueue.postValue(this)
        }
    }

    /**
     * Queue an error to be shown
     * @param error - The error to show
     */
    @JvmStatic
    fun postError(error: OneError) {
        errorQueue.value?.run {
            add(error)
            errorQueue.postValue(this)
        }
    }

    /**
     * Remove the first queued intent
     */
    fun dismissIntent(message: Intent) {
        // The argument is not used: the head intent is removed whatever is passed.
        intentQueue.value?.run {
            // Queue.remove throws on an empty queue, so an extra dismiss is ignored instead.
            if (size > 0) {
                remove()
                intentQueue.value = this
            }
        }
    }

    /**
     * Remove the first queued message of the given message's kind
     */
    fun dismissMessage(message: Message) {
        // This when has no else branch, so a new Message subtype fails to compile here until it
        // gets a queue.
        val queue = when (message) {
            is AlertMessageModel -> alertQueue
            is SnackMessageModel -> snackQueue
            is ToastMessageModel -> toastQueue
            is OneError -> errorQueue
        } as MutableLiveData<Queue<*>>

        // Only the head is removed, even if the given message is not the head; an empty queue is
        // left alone.
        queue.value?.run {
            if (size > 0) {
                remove()
                queue.value = this
            }
        }
    }

    /**
     * Queue a snack to be shown
     *
     * @param text - Main text
     * @param duration - Duration of the snack
     * @param dismissAction - Action for dismissing the snack
     * @param actionTitle - The text of the button
     * @param action - Action to perform when the button is pressed
     */
    fun showSnackRes(@StringRes text: Int,
                     duration: Int,
                     dismissAction: () -> Unit,
                     @StringRes actionTitle: Int,
                     action: () -> Unit
    ) {
        val context = PrilavikOne.appContext
        showSnack(context.getString(text), duration, dismissAction, context.getString(actionTitle), action)
    }

    /**
     * Queue a snack to be shown
     *
     * @param text - Main text
     * @param duration - Duration of the snack
     * @param dismissAction - Action for dismissing the snack
     * @param actionTitle - The text of the button
     * @param action - Action to perform when the button is pressed
     */
    fun showSnack(text: String,
         duration: Int,
                  dismissAction: () -> Unit,
                  actionTitle: String,
                  action: () -> Unit
    ) {
        // If snackQueue yields no queue, the snack is dropped without notice.
        snackQueue.value?.run {
            add(SnackMessageModel(text, duration, dismissAction, actionTitle, action))
            snackQueue.postValue(this)
        }
    }

    /**
     * Queue a toast to be shown
     * @param text - text
     */
    fun showToastRes(@StringRes text: Int) = showToast(PrilavikOne.appContext.getString(text))

    /**
     * Queue a toast to be shown
     * @param text - text
     */
    fun showToast(text: String) {
        toastQueue.value?.run {
            add(ToastMessageModel(text))
            toastQueue.postValue(this)
        }
    }
}
