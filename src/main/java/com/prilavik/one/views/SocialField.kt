/*
 * Renders a card's social area: a compact bar with like and comment counts and buttons and, in
 * Full display mode, lists of likers and comments plus an input for writing comments and replies.
 * initializeControl reads the likes and comments flags, inflates the compact binding, then the
 * full binding when the mode is Full, and the full setup builds the comment input. All data passes
 * through AppSocialFieldViewModel: the view calls its load, like, post, delete and translate
 * methods and observes its LiveData counts and lists to set text, visibility and adapter contents.
 * Network actions run only when isActivityReady reports online; otherwise a snackbar explains the
 * failure. The comment input keeps its comment-or-reply mode in two tags on the post button.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.androidext.showSoftKeyboard
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.SocialControl
import com.prilavik.one.binding.SocialFieldCompactBinding
import com.prilavik.one.binding.SocialFieldFullBinding
import com.prilavik.one.binding.SocialWriteCommentBinding
import com.prilavik.one.cards.view.ui.CardDetailActivity
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.social.comments.CommentAdapter
import com.prilavik.one.social.comments.LikerAdapter
import com.prilavik.one.social.Comment
import com.prilavik.one.social.Like
import com.prilavik.one.social.view.ui.LikersFragment
import com.prilavik.one.social.viewmodels.AppSocialFieldViewModel
import com.prilavik.one.utils.AppUtils
import java.util.Locale

/**
 * The lint suppression covers the touch listeners set on the comment button and the comment text
 * field, which handle raw MotionEvents without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
class SocialField : AppFieldLayout<SocialControl> {

    /**
     * Inflated in bindCompactView only when likes or comments are enabled. The full layout and the
     * write-comment bindings below stay uninitialized in compact mode, so code that reaches them
     * must run only after bindFullView.
     */
    private lateinit var socialCompactBinding: SocialFieldCompactBinding
    private lateinit var socialFullBinding: SocialFieldFullBinding
    private lateinit var socialWriteCommentBinding: SocialWriteCommentBinding

    /**
     * Built from oneControl when the view is constructed and shared by every binding, observer and
     * click handler in this class.
     */
    private val socialViewModel = AppSocialFieldViewModel(oneControl)

    /**
     * Runs on every visibility change, whether the view is being shown or hidden, so the counts
     * are refreshed each time.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        socialViewModel.loadSocialMetadata()
    }

    constructor(
        context: Context,
        cloudApplication: CloudApplication,
        socialControl: SocialControl,
        viewModel: ViewModel?,
        metricsId: Metrics.MetricsId
    ) : super(context, cloudApplication, socialControl, viewModel, metricsId)

    // Cache values of feature flags
    private var likesEnabled = true
    /**
     * Both flags start true and are replaced by loadFeatureFlags before any binding happens.
     */
    private var commentsEnabled = true

    /**
     * If both flags are false, nothing is inflated and the layout stays empty. The compact view
     * must be bound first, because bindFullView overrides its like and comment button listeners.
     */
    override fun initializeControl() {
        orientation = LinearLayout.VERTICAL

        loadFeatureFlags()

        if (likesEnabled || commentsEnabled) {
            bindCompactView()
            if (oneControl.displayMode == SocialControl.DisplayMode.Full) {
                bindFullView()
            }
        }
    }

    /**
     * Deliberately empty; reloading is driven by onVisibilityChanged instead.
     */
    override fun onBecameVisible() = Unit

    /**
     * Created once per view and shared by the translation helpers, which call hide rather than
     * dismiss so the same dialog can be shown again. It cannot be cancelled, so it stays up until
     * a translation callback hides it.
     */
    private val progressDialog = ProgressDialog(context).apply {
        setCancelable(false)
        setMessage(context.getString(R.string.processing_dialog))
    }

    /**
     * Inflates the full layout under this view, builds the liker and comment adapters with their
     * callbacks, starts loading when online, then wires the likes list, the comments list and the
     * write-comment input. The local setup functions run after the load calls, so the observers
     * they attach receive whatever values the loads post.
     */
    private fun bindFullView() {
        socialFullBinding = SocialFieldFullBinding.inflate(LayoutInflater.from(context), this, true)

        socialFullBinding.clickHandler = LikesClickHandler()

        val likerAdapter = LikerAdapter(context, false)
        val commentAdapter = CommentAdapter(
            context,
            { comment, onSuccess, onFail ->
                if (isActivityReady()) {
                    // Online, the like toggle on a single comment is delegated to the view model,
                    // which reports back through the adapter's success and failure callbacks.
                    socialViewModel.updateCommentLikeStatus(comment, onSuccess, onFail)
                } else {
                    // Offline, a comment the user has already liked gets the generic no-connection
                    // message; otherwise the message says the like failed.
                    if (comment.hasLiked) {
                        showSnackbar()
                    } else {
                        showSnackbar(context.getString(R.string.social_comment_like_failed_message))
                    }
                }
            },
            ::showCommentLikes,
            { comment, commentIndex ->
                socialWriteCommentBinding.replyingToLayout.visibility = View.VISIBLE
                // The reply callback switches the input into reply mode: it shows who is being
                // answered, focuses the field with the keyboard, changes the hint and stores the
                // target comment's index on the post button.
                socialWriteCommentBinding.replyingToUsernameTextView.text = comment.user.userName
                socialWriteCommentBinding.writeCommentEdittext.requestFocus()
                socialWriteCommentBinding.writeCommentEdittext.showSoftKeyboard()
                socialWriteCommentBinding.writeCommentEdittext.setHint(R.string.social_comment_enter_placeholder_reply)
                // The response-type tag and the selected-index tag are always set together here.
                // The post button therefore never sees REPLY without an index to cast.
                socialWriteCommentBinding.postCommentButton.setTag(
                    R.string.post_comment_tag_response_type,
                    CommentOrReply.REPLY
                )
                socialWriteCommentBinding.postCommentButton.setTag(
                    R.string.post_comment_tag_selected_comment_index,
                    commentIndex
                )
            },
            { comment, index, onDeleted, onFailed ->
                if (isActivityReady()) {
                    // Deletion happens only after the user confirms with "yes"; "no" and dismiss
                    // do nothing. Confirming first clears any reply in progress, because a reply
                    // could point at the comment being removed.
                    MessageQueue.showAlertRes(
                        titleResId = null,
                        messageResId = R.string.social_delete_comment_message,
                        action1TitleResId = R.string.yes_text,
                        action1 = {
                            resetWriteCommentInput()
                            socialViewModel.deleteComment(comment, index, onDeleted, onFailed)
                            if (
                                socialViewModel.commentsCount.value?.takeIf { it == 0 } != null
                            ) {
                                socialFullBinding.commentsLayout.visibility = GONE
                            }
                        },
                        action2TitleResId = R.string.no_text,
                        action2 = {},
                        dismiss = {}
                    )
                } else {
                    showSnackbar()
                }
            })

        // When likes are enabled, sets up a horizontal likers strip and replaces the compact
        // like-button listener with one that also keeps the liker adapter in step. When likes are
        // disabled, hides the likes section.
        fun likesSetup() {
            if (likesEnabled) {
                socialFullBinding.likersRecyclerView.layoutManager = LinearLayoutManager(
                    context,
                    RecyclerView.HORIZONTAL,
                    false
                )
                socialFullBinding.likersRecyclerView.adapter = likerAdapter

                // Compared with == 0, so a count that has not loaded yet (null) leaves the section
                // visible.
                socialFullBinding.likesLayout.visibility =
                    if (socialViewModel.likesCount.value == 0) View.GONE else View.VISIBLE

                // setOnClickListener replaces the listener set in bindCompactView, so in Full mode
                // only this handler runs.
                socialCompactBinding.likeButton.setOnClickListener {
                    if (isActivityReady()) {
                        socialViewModel.updateLikeCount(
                            // The adapter shows at most six likers.
                            { if (it < likerAdapter.itemCount) likerAdapter.notifyItemInserted(it) },
                            { if (likerAdapter.itemCount < 6) likerAdapter.notifyItemRemoved(it) else if (it < 6) likerAdapter.notifyItemRangeChanged(it, 6 - it) }
                        )
                        // Recomputed right after the toggle from the current count, so the section
                        // disappears when the last like is removed.
                        socialFullBinding.likesLayout.visibility =
                            if (socialViewModel.likesCount.value == 0) View.GONE else View.VISIBLE
                    } else {
                        if (socialViewModel.likedByUser.value == true) {
                            showSnackbar()
                        } else {
                            showSnackbar(context.getString(R.string.social_post_like_failed_message))
                        }
                    }
                }

                // Feeds the liker list from the same LiveData that LikesClickHandler opens, so the
                // strip and the full likers screen show the same data.
                socialViewModel.commentLikes.observe(context as LifecycleOwner) {
                    likerAdapter.submitLikers(it)
                }
            } else {
                socialFullBinding.likesLayout.visibility = View.GONE
            }
        }

        // Mirrors likesSetup for comments: a vertical list fed by the comments LiveData, or a
        // hidden section when comments are disabled.
        fun commentsSetup() {
            if (commentsEnabled) {
                socialFullBinding.commentsRecyclerView.layoutManager = LinearLayoutManager(
                    context,
                    RecyclerView.VERTICAL,
                    false
                )
                socialFullBinding.commentsRecyclerView.adapter = commentAdapter

                socialFullBinding.commentsLayout.visibility =
                    if (socialViewModel.commentsCount.value == 0) View.GONE else View.VISIBLE

                socialViewModel.comments.observe(context as LifecycleOwner) {
                    commentAdapter.submitComments(it)
                }
            } else {
                socialFullBinding.commentsLayout.visibility = View.GONE
            }
        }

        fun commentInputSetup() {
            // Wires the input that posts comments and replies into the same adapter the list uses,
            // so posted items can be announced to it.
            CommentInputSetup(commentAdapter).setupWriteComment()
        }

        // Loading happens only when online. The setup calls below still run offline, leaving lists
        // empty until a later load.
        if (isActivityReady()) {
            if (likesEnabled) {
                socialViewModel.loadCardLikes()
            }

            if (commentsEnabled) {
                // Each loaded item triggers notifyItemChanged on the adapter. When loading
                // finishes, the translate button is set up only if the view model reports comments
                // in another language.
                socialViewModel.loadCommentsAndReplies(
                    commentAdapter::notifyItemChanged,
                    {
                        if (socialViewModel.hasForeignComments) {
                            // Translation support is added only here, so the toggle button never
                            // appears for comments that are all in the reader's language.
                            setupCommentTranslation(commentAdapter)
                        }
                    }
                )
            }
        } else {
            showSnackbar()
        }

        likesSetup()
        commentsSetup()
        commentInputSetup()
    }

    /**
     * Drives a two-state toggle through commentAdapter.expanded. After a successful translation,
     * expanded is true and the button offers to undo it. Pressing it then sets expanded to false
     * and restores the offer to translate. The network is used only when the view model has not
     * translated yet.
     */
    private fun setupCommentTranslation(commentAdapter: CommentAdapter) {
        // Used as the success callback for translateCommentsAndReplies, and also directly when a
        // translation already exists. It hides the progress dialog, shows the translated text
        // through the adapter and relabels the button.
        fun showUntranslated() {
            progressDialog.hide()
            commentAdapter.expanded = true
            commentAdapter.notifyDataSetChanged()
            socialFullBinding.toggleCommentsTranslationButton.text = context.getString(R.string.social_untranslate_button_title)
        }

        // Returns the adapter to its non-expanded state and restores the translate label, which
        // names the device's default language, for example "English".
        fun showTranslated() {
            commentAdapter.expanded = false
            commentAdapter.notifyDataSetChanged()
            val deviceLanguage = Locale.getDefault()
            socialFullBinding.toggleCommentsTranslationButton.text = context.getString(R.string.social_translate_button_title, deviceLanguage.displayLanguage)
        }

        fun onTranslateFailed() {
            progressDialog.hide()

            // Shows the failure for 4000 ms with a retry action. Retry reposts the same request
            // with the same callbacks, so each failure offers another retry.
            MessageQueue.showSnackRes(
                R.string.error_social_translating_comments,
                4000,
                { },
                R.string.terms_retry,
                {
                    progressDialog.show()

                    socialViewModel.translateCommentsAndReplies(
                        locale = AppUtils.getLanguage(),
                        translated = ::showUntranslated,
                        failed = ::onTranslateFailed
                    )
                }
            )
        }

        if (commentsEnabled) {
            socialFullBinding.toggleCommentsTranslationButton.apply {
                visibility = View.VISIBLE
                text = context.getString(R.string.social_translate_button_title, Locale.getDefault().displayLanguage)
                setOnClickListener {
                    // The order matters. An expanded adapter is always collapsed first. A
                    // translation the view model already holds is shown without a request. Only
                    // otherwise, and only online, is a new translation fetched behind the progress
                    // dialog.
                    if (commentAdapter.expanded) {
                        showTranslated()
                    } else if (socialViewModel.translated) {
                        showUntranslated()
                    } else {
                        if (isActivityReady()) {
                            progressDialog.show()

                            socialViewModel.translateCommentsAndReplies(
                                locale = AppUtils.getLanguage(),
                                translated = ::showUntranslated,
                                failed = ::onTranslateFailed
                            )
                        } else {
                            showSnackbar()
                        }
                    }
                }
            }
        }
    }

    /**
     * Click handler for the likes, set on the social layouts' bindings.
     */
    inner class LikesClickHandler() {

        /**
         * Opens the likers screen for the card's likes; openLikesView ignores a null list.
         */
        fun onLikesClick(view: View) {
            openLikesView(socialViewModel.commentLikes.value)
        }

    }

    /**
     * If the comment already holds as many likes as its count says, the local list is complete and
     * is shown directly. Otherwise the full list is fetched first and then opened. For example, 3
     * loaded likes against a count of 10 triggers a fetch.
     */
    private fun showCommentLikes(comment: Comment) {
        if (isActivityReady()) {
            if (comment.likes.size == comment.likesCount) {
                openLikesView(comment.likes)
            } else {
                socialViewModel.getCommentLikes(comment, ::openLikesView)
            }
        } else {
            showSnackbar()
        }
    }

    /**
     * The profile-list tap is tracked before the null check, so it is recorded even when there is
     * nothing to show. The context must be an AppCompatActivity for the cast to succeed.
     */
    fun openLikesView(likes: List<Like>?) {
        socialViewModel.requestState.trackProfileListTap()
        likes ?: return

        val activity = context as AppCompatActivity
        val fragmentManager = activity.supportFragmentManager

        // The tag check stops repeated taps from stacking several likers screens. The fragment
        // goes into R.id.main_content on the back stack, so Back closes it.
        if (fragmentManager.findFragmentByTag("LIKES_FRAGMENT") == null) {
            val likesFragment = LikersFragment(LikerAdapter(context, true).apply { submitLikers(likes) })
            fragmentManager.beginTransaction()
                .add(R.id.main_content, likesFragment, "LIKES_FRAGMENT")
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * A null text falls back to the no-connection message, and the snackbar stays for 2000 ms. An
     * optional anchor lifts it above a given view, such as the comment input's top border.
     */
    private fun showSnackbar(text: String? = null, anchorView: View? = null) {
        try {
            Snackbar.make(this, text ?: context.getString(R.string.error_oops_no_connection_snack), 2000).apply {
                anchorView?.let { setAnchorView(it) }
            }.show()
        } catch (e: IllegalArgumentException) {
            // Snackbar.make throws IllegalArgumentException when it finds no suitable parent above
            // this view. The error is logged instead of crashing.
            AppLogger.logInfo("Social control could not find suitable parent to display snackbar.", e)
        }
    }

    /**
     * Binds the compact layout and sets its click handlers.
     */
    private fun bindCompactView() {
        // Inflating binds transparently to
        // view hierarchy
        socialCompactBinding = SocialFieldCompactBinding.inflate(LayoutInflater.from(context), this, true)
        // The data-bound layout reads socialViewModel directly, so it needs the hosting activity
        // as lifecycle owner. This cast requires the context to implement LifecycleOwner.
        socialCompactBinding.lifecycleOwner = context as LifecycleOwner
        socialCompactBinding.viewModel = socialViewModel
        socialCompactBinding.clickHandler = LikesClickHandler()

        // Insert view model for handling lifecycle
        // events
        socialViewModel.appViewModel = viewModel

        // In compact mode, this is the only like handler. bindFullView later swaps in a version
        // that also updates the liker adapter.
        if (likesEnabled) {
            socialCompactBinding.likeButton.setOnClickListener {
                if (isActivityReady()) {
                    socialViewModel.updateLikeCount()
                } else {
                    if (socialViewModel.likedByUser.value == true) {
                        showSnackbar()
                    } else {
                        showSnackbar(context.getString(R.string.social_post_like_failed_message))
                    }
                }
            }
        } else {
            // With likes disabled, both the button and its count text are removed from layout, not
            // just emptied.
            socialCompactBinding.likeButton.visibility = View.GONE
            socialCompactBinding.likes.visibility = View.GONE
        }

        if (commentsEnabled) {
            // Returning false lets the button's normal touch handling continue after the event is
            // also sent to this layout's touch listener. In full mode, CommentInputSetup replaces
            // this listener.
            socialCompactBinding.commentButton.setOnTouchListener { _, motionEvent ->
                socialViewModel.requestState.trackCommentButtonTap()
                // touchListener is forwarded every event from the comment button.
                touchListener?.onTouch(this, motionEvent)
                false
            }
        } else {
            socialCompactBinding.commentButton.visibility = View.GONE
            socialCompactBinding.comments.visibility = View.GONE
        }

        // Load social metadata for first time
        socialViewModel.loadSocialMetadata()

        // Builds the like label from the count, for example "" for 0, the singular string for 1
        // and the plural string for 2 or more. The separator shows only when both counts are
        // non-zero.
        socialViewModel.likesCount.observe(context as LifecycleOwner) {
            socialCompactBinding.likes.text = if (it == 0) {
                ""
            } else if (it == 1) {
                context.getString(R.string.social_like_count, it)
            } else {
                context.getString(R.string.social_likes_count, it)
            }
            socialCompactBinding.separator.visibility =
                if (
                    socialViewModel.likesCount.value == 0
                    || socialViewModel.commentsCount.value == 0
                ) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            // The isInitialized guard keeps this observer from touching the full binding before
            // bindFullView has inflated it, which would otherwise throw.
            if (
                oneControl.displayMode == SocialControl.DisplayMode.Full
                && this::socialFullBinding.isInitialized
            ) {
                socialFullBinding.likesLayout.visibility = if (it == 0) View.GONE else View.VISIBLE
                // At most six likers appear in the strip; the rest are summarised. For example, 9
                // likes produces the extra-likes text formatted with 3.
                if (it > 6) {
                    socialFullBinding.numberExtraLikesTextview.visibility = View.VISIBLE
                    socialFullBinding.numberExtraLikesTextview.text = java.lang.String.format(
                        context.getString(R.string.social_extra_likes),
                        it - 6
                    )
                } else {
                    socialFullBinding.numberExtraLikesTextview.visibility = View.GONE
                }
            }
        }

        // Same rules as the likes observer, applied to the comment label and the comments section.
        // This observer checks only whether the full binding exists, not the display mode.
        socialViewModel.commentsCount.observe(context as LifecycleOwner) {
            socialCompactBinding.comments.text = if (it == 0) {
                ""
            } else if (it == 1) {
                context.getString(R.string.social_comment_count, it)
            } else {
                context.getString(R.string.social_comments_count, it)
            }
            socialCompactBinding.separator.visibility =
                if (
                    socialViewModel.likesCount.value == 0
                    || socialViewModel.commentsCount.value == 0
                ) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            if (this::socialFullBinding.isInitialized) {
                socialFullBinding.commentsLayout.visibility =
                    if (it == 0) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * "Ready" means the hosting activity reports being online. The context must be a BaseActivity
     * for the cast to succeed.
     */
    private fun isActivityReady(): Boolean {
        return (context as BaseActivity).isOnline()
    }

    /**
     * Does initial setup and handles
     * user interaction with the
     * comment input.
     */
    inner class CommentInputSetup(private val commentAdapter: CommentAdapter) {

        /**
         * The optimistically inserted comment at commentIndex is announced as removed, and a 6000
         * ms snackbar offers retry. Retry posts the same body again with the same success handler
         * and this same failure path, so repeated failures keep offering retries.
         */
        private fun showPostFailure(
            commentIndex: Int,
            commentBody: String,
            successHandler: (Int) -> Unit,
        ) {
            commentAdapter.notifyItemRemoved(commentIndex)
            MessageQueue.showSnackRes(
                R.string.error_social_posting_comment_snack,
                6000,
                {},
                R.string.terms_retry,
                {
                    socialViewModel.postCommentOnCard(
                        commentBody,
                        successHandler,
                        commentPostFailed = { showPostFailure(it, commentBody, successHandler) }
                    )
                }
            )
        }

        @SuppressLint("ClickableViewAccessibility")
        fun setupWriteComment() {
            // Inside CardDetailActivity, the input is inflated without a parent and handed to the
            // activity as a bottom view. Elsewhere it is attached beneath this layout.
            if (context is CardDetailActivity) {
                socialWriteCommentBinding = SocialWriteCommentBinding.inflate(LayoutInflater.from(context))
                (context as CardDetailActivity).addBottomView(socialWriteCommentBinding.root, true)
            } else {
                socialWriteCommentBinding = SocialWriteCommentBinding.inflate(
                    LayoutInflater.from(context),
                    this@SocialField,
                    true
                )
            }

            // Must follow inflation because it writes to the new binding. It puts the input into
            // plain-comment mode so the post button's tags are set before any click.
            resetWriteCommentInput()

            // Called with the position of a successfully posted comment. It announces the insert
            // to the adapter and notifies CardDetailActivity when that is the host.
            val postCommentSuccessHandler = { index: Int ->
                commentAdapter.notifyItemInserted(index)

                if (context is CardDetailActivity) {
                    (context as CardDetailActivity).onCommentPosted()
                }
            }

            if (commentsEnabled) {
                // Replaces the compact listener, so events are no longer forwarded to
                // touchListener. Returning true consumes every event. Only the final ACTION_UP
                // starts a fresh top-level comment and opens the keyboard.
                socialCompactBinding.commentButton.setOnTouchListener { _, motionEvent ->
                    if (motionEvent.action == MotionEvent.ACTION_UP) {
                        socialViewModel.requestState.trackCommentButtonTap()
                        resetWriteCommentInput()
                        socialWriteCommentBinding.writeCommentEdittext.requestFocus()
                        socialWriteCommentBinding.writeCommentEdittext.showSoftKeyboard()
                    }

                    true
                }

                // Cancels reply mode and closes the keyboard without touching the typed text.
                socialWriteCommentBinding.hideReplyingTo.setOnClickListener {
                    resetWriteCommentInput()
                    socialWriteCommentBinding.writeCommentEdittext.hideSoftKeyboard()
                }

                socialWriteCommentBinding.writeCommentEdittext.addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int,
                        ) = Unit

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                        // The post button is shown only while the field holds non-whitespace text.
                        override fun afterTextChanged(editable: Editable?) {
                            socialWriteCommentBinding.postCommentButton.visibility =
                                if (editable.isNullOrBlank()) {
                                    GONE
                                } else {
                                    VISIBLE
                                }
                        }
                    }
                )

                socialWriteCommentBinding.writeCommentEdittext.setOnTouchListener { view, event ->
                    if (view.id == socialWriteCommentBinding.writeCommentEdittext.id) {
                        // While a finger is on the field, ancestors are asked not to intercept the
                        // gesture, such as a scrolling parent. The request is released on
                        // ACTION_UP. Returning false lets the field still handle the touch itself.
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        when (event.action and MotionEvent.ACTION_MASK) {
                            MotionEvent.ACTION_UP -> view.parent
                                .requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    false
                }

                socialWriteCommentBinding.postCommentButton.setOnClickListener {
                    val body = socialWriteCommentBinding.writeCommentEdittext.text.toString()

                    if (isActivityReady()) {
                        // An empty body does nothing, even online.
                        if (body.isNotEmpty()) {
                            // The comments section is forced visible, since it may have been
                            // hidden while the count was 0.
                            socialFullBinding.commentsLayout.visibility = View.VISIBLE
                            socialWriteCommentBinding.writeCommentEdittext.hideSoftKeyboard()
                            socialWriteCommentBinding.writeCommentEdittext.text.clear()

                            // The response-type tag chooses between posting a new comment and
                            // replying to the comment whose index the reply callback stored.
                            if (
                                it.getTag(R.string.post_comment_tag_response_type)
                                == CommentOrReply.COMMENT
                            ) {
                                socialViewModel.postCommentOnCard(
                                    body,
                                    postCommentSuccessHandler,
                                    commentPostFailed = { showPostFailure(it, body, postCommentSuccessHandler) }
                                )
                            } else {
                                val selectedCommentIndex = it.getTag(
                                    R.string.post_comment_tag_selected_comment_index
                                ) as Int
                                // Reply posting has no failure callback here. The parent comment's
                                // row is rebound to show the new reply.
                                socialViewModel.postReplyOnComment(body, selectedCommentIndex)
                                commentAdapter.notifyItemChanged(selectedCommentIndex)
                            }
                            socialWriteCommentBinding.postCommentButton.visibility = GONE
                            // After either kind of post, the input returns to plain-comment mode.
                            resetWriteCommentInput()
                        }
                    } else {
                        // Offline, the message depends on whether a comment or a reply was being
                        // posted.
                        val message = if (
                            it.getTag(R.string.post_comment_tag_response_type)
                            == CommentOrReply.COMMENT
                        ) {
                            context.getString(R.string.social_post_comment_failed_message)
                        } else {
                            context.getString(R.string.social_comment_reply_failed_message)
                        }

                        // The snackbar is anchored above whichever top border is visible, the
                        // reply bar's or the input's, so it does not cover the input.
                        if (socialWriteCommentBinding.replyingToLayout.visibility == View.VISIBLE) {
                            showSnackbar(message, socialWriteCommentBinding.replyingToTopBorder)
                        } else {
                            showSnackbar(message, socialWriteCommentBinding.postCommentTopBorder)
                        }
                    }
                }
            } else { // Comments are disabled
                // With comments disabled, the input is inflated but its post layout is hidden.
                socialWriteCommentBinding.postCommentLayout.visibility = GONE
            }
        }
    }

    /**
     * Resets the UI of the post comment layout to its default state.
     */
    private fun resetWriteCommentInput() {
        // Resets both tags together: type COMMENT with a null index. The post button then never
        // treats a leftover index as a reply target.
        socialWriteCommentBinding.postCommentButton.setTag(
            R.string.post_comment_tag_response_type,
            CommentOrReply.COMMENT
        )
        socialWriteCommentBinding.postCommentButton.setTag(
            R.string.post_comment_tag_selected_comment_index,
            null
        )
        socialWriteCommentBinding.writeCommentEdittext.setHint(R.string.social_comment_enter_placeholder)
        socialWriteCommentBinding.replyingToLayout.visibility = GONE
        // Clearing focus leaves the field unfocused; callers that want typing to continue refocus
        // it afterwards.
        socialWriteCommentBinding.writeCommentEdittext.clearFocus()
    }

    /**
     * Updates values of the likes and
     * comments feature flags.
     */
    private fun loadFeatureFlags() {
        // Each flag comes from evaluating the control's expression against the application and the
        // shared view model. initializeControl reads both before inflating anything.
        likesEnabled = AppUtils.isExpressionTrue(
            oneControl.showLikes,
            cloudApplication,
            viewModel
        )

        commentsEnabled = AppUtils.isExpressionTrue(
            oneControl.showComments,
            cloudApplication,
            viewModel
        )
    }
}
