/*
 * Lets the user write a social post, optionally marked as a question and optionally with one
 * picked image, and sends it to the server. Each edit is pushed into the view model's text. The
 * post button's look is redrawn from two inputs: the view model's isEmpty value and the app's
 * primary color. Picking an image runs through requestImage, then onActivityResult, then
 * setAttachmentUri, which loads a scaled preview in a cancellable job and records the URI only
 * after loading succeeds. postMessage then sends either a JSON body or a multipart body with the
 * image re-encoded as JPEG, and executeCall finishes the activity on success or offers a retry.
 * Every coroutine runs on job, which onDestroy cancels.
 */
package com.prilavik.one.social.view.ui

import com.prilavik.one.logging.AppLogger
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.prilavik.one.mytemobile.R
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.androidext.showSoftKeyboard
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.imagepicker.CanRequestImages
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.http.MultipartBuilder
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.common.Logger
import com.prilavik.one.social.viewmodels.TextInputViewModel
import com.prilavik.one.utils.showToast

import org.json.JSONObject

import java.io.ByteArrayOutputStream

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ComposeActivity : BaseActivity(), CanRequestImages {

    private var actionBar: ActionBar? = null

    /**
     * When true, posts carry a question type ("type" in the JSON body, "ActivityType" in the
     * multipart body), and the header, button and hint show the question texts; only the
     * img_question click toggles it.
     */
    private var questionMode = false

    /**
     * Set when the camera button starts an image request and cleared only when the attachment is
     * set to null, so further taps do nothing while a request or an attachment is pending.
     */
    private var cameraActive = false

    /**
     * Assigned only after a preview bitmap has loaded; postMessage reads it to choose between the
     * JSON path and the multipart path.
     */
    private var attachmentUri: Uri? = null

    /**
     * The preview load in flight, kept so that the next setAttachmentUri call can cancel it before
     * a stale load writes the preview.
     */
    private var attachmentJob: Job? = null

    private val viewModel: TextInputViewModel by viewModels()

    /**
     * coroutineContext reads this, so launch may be called only after onCreate has assigned it.
     */
    private lateinit var job: Job

    // The views of activity_compose
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    /**
     * Each getter calls findViewById on every access with no caching, so they are valid only after
     * setContentView in onCreate.
     */
    private val compose_cancel: TextView get() = findViewById(R.id.compose_cancel)
    private val compose_header: TextView get() = findViewById(R.id.compose_header)
    private val compose_post_button: Button get() = findViewById(R.id.compose_post_button)
    private val profile_image: ImageView get() = findViewById(R.id.profile_image)
    private val message_text: EditText get() = findViewById(R.id.message_text)
    private val attachment_image: ImageView get() = findViewById(R.id.attachment_image)
    private val remove_image_icon: ImageView get() = findViewById(R.id.remove_image_icon)
    private val img_camera: ImageView get() = findViewById(R.id.img_camera)
    private val img_question: ImageView get() = findViewById(R.id.img_question)

    /**
     * Pairs the activity job with the main dispatcher, so launch blocks run on the UI thread and
     * stop when onDestroy cancels job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * enabled is the view model's isEmpty flag, so the active look appears only when it is exactly
     * false; both null and true give the inactive look. Example: isEmpty false with a blue color
     * gives a blue-tinted rounded background with white text and icon, while isEmpty true gives
     * the inactive background with blue text. Only the appearance changes, because the click
     * listener stays set and postMessage checks for blank text itself.
     */
    private fun updatePostButton(enabled: Boolean?, color: Int?) {
        // Nothing is redrawn until AppState has supplied a color.
        color ?: return
        val enable = enabled == false
        val drawable = if (enable) {
            ContextCompat.getDrawable(this, R.drawable.button_rounded_background_default)?.apply {
                setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        } else {
            ContextCompat.getDrawable(this, R.drawable.compose_button_background_inactive)?.apply {
                setColorFilter(null)
            }
        }

        compose_post_button.background = drawable
        val textColor = if (enable) Color.WHITE else color
        compose_post_button.setTextColor(textColor)
        compose_post_button.let {
            // The start compound drawable is read without a null check, so the layout must give
            // the button one; it is tinted to match the text color.
            it.compoundDrawablesRelative[0].setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun setMessageKeyboard(show: Boolean) {
        with(message_text) {
            if (show) {
                showSoftKeyboard()
            } else {
                hideSoftKeyboard()
            }
        }
    }

    /**
     * Title and home/up are turned off so the toolbar shows only its own views; the cancel text
     * takes the primary color once AppState supplies a non-null value.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar?.let {
            it.setHomeAsUpIndicator(android.R.color.transparent)
            it.setDisplayShowHomeEnabled(false)
            it.setDisplayShowCustomEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            it.setHomeButtonEnabled(false)
            it.setDisplayHomeAsUpEnabled(false)
        }

        AppState.getPrimaryColor().observe(this, Observer {
            it ?: return@Observer
            compose_cancel.setTextColor(it)
        })
        compose_cancel.setOnClickListener { finish() }
    }

    /**
     * Blank text such as "   " gets a toast and sends nothing. Otherwise the keyboard is hidden,
     * the progress dialog is shown, and the coroutine picks the endpoint by whether an attachment
     * URI was recorded.
     */
    private fun postMessage(message: String) {
        if (message.isBlank()) {
            showToast(R.string.toast_post_validate)
            return
        }

        setMessageKeyboard(false)
        showProgressDialog(R.string.sending_dialog_text)
        launch {

            // Read once into a local so the null check smart-casts and the same URI is used for
            // the whole send.
            val uri = attachmentUri
            if (uri == null) {
                val data = JSONObject().apply {
                    put("message", message)
                    if (questionMode) {
                        put("type", "question")
                    }
                }
                executeCall(
                    "social/post",
                    data
                )
            } else {
                val bitmap = loadBitmap(
                    this@ComposeActivity,
                    uri
                )

                // A failed load dismisses the dialog and shows an error toast without sending
                // anything.
                if (bitmap == null) {
                    dismissProgressDialog()
                    showToast(
                        getString(R.string.error_compose_image_data)
                    )
                } else {

                    // Encoding at quality 100 runs on the default dispatcher to keep the main
                    // thread free; the whole JPEG is held in memory as one byte array.
                    val imageBytes = withContext(Dispatchers.Default) {
                        ByteArrayOutputStream().let { bs ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs)
                            bs.toByteArray()
                        }
                    }
                    // Example: at a clock value of 12345 ms the name is android_img_12345.jpg.
                    val filename = "android_img_" + System.currentTimeMillis() + ".jpg"

                    // The multipart form uses different field names from the JSON body: the text
                    // goes in ngStatusUpdate and the question flag in ActivityType.
                    val m = MultipartBuilder().apply {
                        addPart(
                            MultipartBuilder.FilePart(
                                "file",
                                filename,
                                imageBytes,
                                "image/jpg"
                            )
                        )
                        addPart(
                            MultipartBuilder.TextPart(
                                "ngStatusUpdate",
                                message
                            )
                        )
                        if (questionMode) {
                            addPart(
                                MultipartBuilder.TextPart(
                                    "ActivityType", "question"
                                )
                            )
                        }
                    }
                    executeCall(
                        "social/PostMultipart",
                        m
                    )
                }
            }
        }
    }

    /**
     * Only the Yes action clears the attachment; No just closes the alert.
     */
    private fun confirmRemoveAttachment() {
        MessageQueue.showAlert(
            message = "Remove attachment?",
            action1Title = getString(R.string.yes_text),
            action1 = {
                setAttachmentUri(null)
            },
            action2Title = getString(R.string.no_text)
        )
    }

    /**
     * Any earlier preview load is cancelled first, so only the latest call can set the preview. A
     * null URI clears the preview, hides the remove icon and resets the camera button and
     * cameraActive. A non-null URI is loaded scaled with 640 as the size argument, and
     * attachmentUri keeps its old value until that load succeeds.
     */
    private fun setAttachmentUri(newUri: Uri?) {
        attachmentJob?.cancel()
        attachmentJob = null
        if (newUri == null) {
            attachmentUri = null
            attachment_image.setImageBitmap(null)
            remove_image_icon.visibility = View.GONE
            cameraActive = false
            img_camera.setImageResource(R.drawable.compose_button_camera)
        } else {
            attachmentJob = launch {
                var bitmap: Bitmap? = ImageUtils.getScaledPhotoFromUri(
                    this@ComposeActivity,
                    newUri,
                    640
                )

                if (bitmap == null) {
                    AppLogger.logWarning("Compose message failed to set attachment: $newUri")
                    showToast(R.string.toast_err_compose_attachment)
                    // The recursive call with null resets cameraActive too, so the camera button
                    // works again after a failed load.
                    setAttachmentUri(null)
                } else {
                    // The rotation is corrected from the URI before the bitmap is shown.
                    bitmap = ImageUtils.correctRotation(this@ComposeActivity, bitmap, newUri)
                    attachment_image.setImageBitmap(bitmap)
                    remove_image_icon.visibility = View.VISIBLE
                    remove_image_icon.setOnClickListener {
                        confirmRemoveAttachment()
                    }

                    // This job is ending, so the field is cleared before the URI is recorded,
                    // leaving a later call nothing to cancel.
                    attachmentJob = null
                    attachmentUri = newUri
                }
            }
        }
    }

    /**
     * The slide-out animation set here mirrors the slide-in set in onCreate.
     */
    override fun finish() {
        super.finish()
        setMessageKeyboard(false)
        overridePendingTransition(
            R.anim.activity_no_animation,
            R.anim.activity_slide_out_to_bottom
        )
    }

    /**
     * Both handled request codes end in setAttachmentUri. One takes the file path from
     * getViewModel and the other takes the URI in the result intent. A non-OK result or missing
     * data clears the attachment, which also re-enables the camera button. Any other code goes to
     * the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            17653 -> {
                val camViewModel = getViewModel(this)
                if (resultCode == Activity.RESULT_OK && camViewModel != null) {
                    setAttachmentUri(Uri.parse(camViewModel.filePath))
                } else {
                    setAttachmentUri(null)
                }
            }
            17654 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    setAttachmentUri(data.data)
                } else {
                    setAttachmentUri(null)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(
            R.anim.activity_slide_in_from_bottom,
            R.anim.activity_no_animation
        )
        setContentView(R.layout.activity_compose)
        setupToolbar()

        message_text.hint = getString(R.string.hint_share_moment)

        UserData.bindImageView(profile_image)

        // Only afterTextChanged does work: it pushes the Editable into textLiveData, and the
        // isEmpty observer below restyles the button.
        message_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                viewModel.textLiveData.value = s
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // Switches between share mode and question mode; the icon, flag, header, button label and
        // hint change, while the typed text is kept.
        img_question.setOnClickListener {
            if (!questionMode) {
                img_question.setImageResource(R.drawable.compose_button_question_active)
                questionMode = true
                compose_header.text = getString(R.string.title_ask_question)
                compose_post_button.text = getString(R.string.ask)
                message_text.hint = getString(R.string.hint_ask_question)
            } else {
                img_question.setImageResource(R.drawable.compose_button_question)
                questionMode = false
                compose_header.text = getString(R.string.title_share_moment)
                compose_post_button.text = getString(R.string.post)
                message_text.hint = getString(R.string.hint_share_moment)
            }
        }

        // The button needs both the empty flag and the color, so each observer reads the other's
        // current value; nothing is drawn until the color is non-null.
        viewModel.isEmpty.observe(this, Observer {
            updatePostButton(it, AppState.getPrimaryColor().value)
        })

        AppState.getPrimaryColor().observe(this, Observer {
            updatePostButton(viewModel.isEmpty.value as Boolean?, it)
        })

        compose_post_button.setOnClickListener {
            val message = message_text.text.toString()
            postMessage(message)

        }

        // A new request starts only when none is active; the lambda passed to requestImage hides
        // the keyboard.
        img_camera.setOnClickListener {
            if (!cameraActive) {
                img_camera.setImageResource(R.drawable.compose_button_camera_active)
                cameraActive = true
                requestImage(this) {
                    setMessageKeyboard(false)
                }
            }
        }


        // Focus and the keyboard wait for the platform's long animation time, while the slide-in
        // transition plays.
        Handler().postDelayed({
            message_text.let { editPost ->
                editPost.isFocusable = true
                editPost.isFocusableInTouchMode = true
                editPost.requestFocus()
                setMessageKeyboard(true)
            }
        }, resources.getInteger(android.R.integer.config_longAnimTime).toLong())

        job = Job()

    }

    /**
     * Cancels every coroutine launched from this activity, including a pending preview load or
     * send.
     */
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    /**
     * The post runs on the default dispatcher, and the dialog is dismissed before the result is
     * checked. A successful response sets result 3 and finishes. A VoidResult opens a timeout
     * alert whose Yes relaunches the same url and data. Any other outcome shows an error toast and
     * keeps the activity open.
     */
    internal suspend fun executeCall(url: String, data: Any) {
        val result = withContext(Dispatchers.Default) {
            HttpHelper.post(url, data)
        }
        dismissProgressDialog()
        val response = result.response

        if (response != null && response.isSuccessful) {
            AppLogger.logError("Social post successful")
            setResult(3)
            this@ComposeActivity.finish()
        } else if (result is VoidResult) {
            MessageQueue.showAlertRes(
                titleResId = R.string.timeout_text,
                messageResId = R.string.error_social_post_timeout_message,
                action1TitleResId = R.string.yes_text,
                action1 = {
                 launch { executeCall(url, data) }
                },
                action2TitleResId = R.string.no_text
            )
        } else {
            AppLogger.logInfo("Social post failed")
            showToast(R.string.error_post)
        }
    }

    override fun deliverBitmap(bitmap: Bitmap?) {
        // No-op
    }

}
