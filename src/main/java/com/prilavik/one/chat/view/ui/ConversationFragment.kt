/*
 * Shows one chat channel as a conversation screen: a message list, a header with icon, title and
 * member names, and a composer with text, an image attachment and a send button. onCreateView
 * inflates the binding and creates the coroutine job. onActivityCreated then reads the channel id,
 * gets the ConversationViewModel, attaches the adapter and calls bindViewModel, whose LiveData
 * observers push every later change into the binding and the adapter. Send-button state lives in
 * sendEnabled, which is recomputed from messageText and hasPicture and tinted from AppState.
 * Pausing marks the conversation read, and onDestroy cancels the job.
 */
package com.prilavik.one.chat.view.ui

import com.prilavik.one.logging.AppLogger
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilavik.one.PrilavikOne
import com.prilavik.one.binding.ChatConversationBaseBinding
import com.prilavik.one.binding.ChatConversationHeaderBaseBinding
import com.prilavik.one.chat.actors.ConversationAdapter
import com.prilavik.one.chat.viewmodel.ConversationViewModel
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.common.imagepicker.CanRequestImages
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.common.Logger
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class ConversationFragment : BaseFragment(), View.OnClickListener, CanRequestImages {

    private var sendEnabled = false

    private lateinit var binding: ChatConversationBaseBinding
    private lateinit var viewModel: ConversationViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_conversation, container, false)

        // The job must exist before coroutineContext is read, because job is lateinit and reading
        // it earlier throws.
        job = Job()

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val context = activity ?: return
        // Falls back to -1 only when there is no arguments bundle; a bundle without the key gives
        // 0, since Bundle.getLong defaults to 0L.
        val channelId = arguments?.getLong("channelId") ?: -1L

        // The owner is the activity, so the view model outlives this fragment being replaced. If
        // one already exists in that activity's store, it is returned as is and the factory's
        // channelId is ignored.
        viewModel = ViewModelProvider(context, ConversationViewModel.ConversationViewModelFactory(channelId))
                .get(ConversationViewModel::class.java)

        val adapter = ConversationAdapter(context, viewModel.channelId)

        binding.lifecycleOwner = viewLifecycleOwner
        binding.chatMessageList.adapter = adapter

        val linearLayoutManager = LinearLayoutManager(this.context)

        // Lays items out from the bottom, so a short conversation sits against the composer
        // instead of the top.
        linearLayoutManager.stackFromEnd = true

        binding.chatMessageList.layoutManager = linearLayoutManager
        // Stays true until the first messages emission, which clears it even when that emission is
        // null.
        binding.loading = true
        binding.clickListener = this

        binding.showMembers = false

        bindViewModel(viewModel, adapter)

        AppState.getTintColor().observe(viewLifecycleOwner) { updateButtonTint(it) }

        binding.messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change calls publishChannel on the view model, whatever the text is.
                viewModel.publishChannel()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        binding.closeClickListener = View.OnClickListener { context.finish() }
        // Uses replace with addToBackStack so that Back pops the settings screen and returns here
        // with the reverse animations.
        binding.settingsClickListener = View.OnClickListener {
            context.supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                        R.anim.activity_slide_in_from_right,
                        R.anim.activity_slide_out_to_left,
                        R.anim.activity_slide_in_from_left,
                        R.anim.activity_slide_out_to_right
                )
                replace(R.id.chat_fragment_container, ChannelSettingsFragment())
                addToBackStack(null)
                commit()
            }
        }

        // Starts disabled so the button agrees with sendEnabled until the first messageText or
        // hasPicture emission.
        binding.sendMessage.isEnabled = false
    }

    /**
     * Connects the view model's live data to the binding, the adapter and the header icon.
     */
    private fun bindViewModel(viewModel: ConversationViewModel, adapter: ConversationAdapter) {
        binding.viewModel = viewModel

        // Lets the view model close the whole activity when it reports completion.
        viewModel.completionCallback = { activity?.finish() }

        viewModel.messagesLiveData.observe(viewLifecycleOwner) { messages ->
            binding.loading = false
            // A null list still clears the loading flag above but leaves the adapter's current
            // messages in place.
            messages ?: return@observe

            adapter.setMessages(messages)
            // Scrolls to the last item, so 5 messages scroll to position 4; an empty list scrolls
            // to 0.
            binding.chatMessageList.smoothScrollToPosition(if (adapter.itemCount > 0) adapter.itemCount - 1 else 0)
        }

        viewModel.channel.observe(viewLifecycleOwner) { channel ->
            channel ?: return@observe

            if (channel.createdBy != null)
                adapter.setCreatedBy(String.format(getString(R.string.chat_conversation_started_by_title), channel.createdBy.name), channel.dateCreated)
            else
                adapter.removeCreatedBy()

            // Picks the header icon in order. A non-empty icon name is loaded with a text-avatar
            // placeholder, then type 2 gets the managed drawable, then more than two members gets
            // the group drawable, and otherwise a text avatar is used. For example, no icon, type
            // 1 and 3 members give the group drawable.
            if (!channel.icon.isNullOrEmpty()) {
                loadAvatar(channel.icon, PrilavikOne.application.resources.let { BitmapDrawable(it, ImageUtils.createTextAvatar(initialsOf(channel.title))) })
            } else if (channel.channelType == 2) {
                setIconResource(R.drawable.ic_chat_managed_background)
            } else if (channel.memberCount > 2) {
                setIconResource(R.drawable.ic_chat_group_background)
            } else {
                setIconBitmap(ImageUtils.createTextAvatar(initialsOf(channel.title)))
            }

            binding.title = channel.title
        }

        viewModel.details.observe(viewLifecycleOwner) { details ->
            details ?: return@observe

            binding.memberNames = details.members.joinToString(", ") { m -> m.name }
            adapter.markMessageRead(details.lastReadByOthers)
        }

        viewModel.memberNames.observe(viewLifecycleOwner) { names ->
            binding.showMembers = names != null && names.any()

            // Shows at most two names plus a count, so ["Ann", "Bo", "Cy", "Di"] becomes "Ann, Bo
            // +2", and three or fewer names are simply joined with ", ".
            binding.membersText = if (names != null && names.any()) {
                if (names.count() > 2) "${names.take(2).joinToString()} +${names.count() - 2}" else names.joinToString()
            } else ""

            // Applies the pending binding changes now instead of on the next frame.
            binding.executePendingBindings()
        }

        viewModel.notificationsEnabled.observe(viewLifecycleOwner) { notificationsEnabled ->
            binding.attachClickListener = View.OnClickListener {
                activity?.let { fragmentActivity -> requestImage(fragmentActivity) }
            }

            binding.notificationsEnabled = notificationsEnabled == true
        }

        viewModel.pictureBitmap.observe(viewLifecycleOwner) { bitmap ->
            binding.pictureDrawable = if (bitmap != null) BitmapDrawable(resources, bitmap) else null
            binding.executePendingBindings()
        }

        viewModel.messageText.observe(viewLifecycleOwner) { text ->
            updateSendEnabled(!text.isNullOrEmpty() || viewModel.hasPicture.value == true)
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            message?.let { MessageQueue.showToast(it) }
        }

        // The parameter is the hasPicture value. When it is true, the remove-image click opens a
        // one-item popup that clears the attachment through setPictureAttachment(null).
        viewModel.hasPicture.observe(viewLifecycleOwner) { muted ->
            binding.removeImageClickListener = if (muted == true) View.OnClickListener { view ->
                val fragmentActivity = activity ?: return@OnClickListener

                val popupMenu = PopupMenu(fragmentActivity, view)

                popupMenu.menu.add(R.string.chat_remove_image).setOnMenuItemClickListener {
                    viewModel.setPictureAttachment(null)
                    return@setOnMenuItemClickListener true
                }

                popupMenu.show()
            } else null

            binding.muted = muted == true

            binding.executePendingBindings()

            // Sending is allowed when there is a picture, or otherwise when messageText is
            // non-empty; this is the same rule as the messageText observer.
            updateSendEnabled(if (muted == true) true else viewModel.messageText.value.isNullOrEmpty() == false)
        }
    }

    // First letters of the first two words of the title
    private fun initialsOf(title: String?): String {
        // Splits on runs of whitespace, keeps the first two pieces and then drops blank ones.
        // "Anna Maria Lee" gives "AM", while " Bob Smith" splits to ["", "Bob", "Smith"] and gives
        // only "B".
        if (title.isNullOrEmpty()) return ""

        return Regex("\\s+").split(title)
                .take(2)
                .filter { it.isNotBlank() }
                .fold(StringBuilder()) { acc, part -> acc.append(part[0]) }
                .toString()
    }

    /**
     * Called both by the AppState tint observer and by updateSendEnabled. It needs an attached
     * activity and a created view.
     */
    private fun updateButtonTint(tint: Int?) {
        val ctx: Context = activity ?: return

        val sendMessageBtn: ImageButton = requireView().findViewById(com.prilavik.one.R.id.send_message)

        // The send button shows the app tint only while sending is enabled and gray otherwise; its
        // icon is always white.
        if (tint != null && sendEnabled) {
            sendMessageBtn.background.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
        } else {
            sendMessageBtn.background.setColorFilter(ContextCompat.getColor(ctx, R.color.gray_text), PorterDuff.Mode.SRC_ATOP)
        }

        sendMessageBtn.setColorFilter(Color.WHITE)

        // With no tint, the picture button is left as it was, because only the send button gets
        // the gray fallback.
        tint ?: return

        val selectPictureBtn: ImageButton = requireView().findViewById(com.prilavik.one.R.id.select_picture)

        selectPictureBtn.background.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
        selectPictureBtn.setColorFilter(Color.WHITE)
    }

    private fun updateSendEnabled(enabled: Boolean) {
        // Acts only on a real change, so repeated emissions do not refilter the buttons.
        if (sendEnabled != enabled) {
            sendEnabled = enabled

            binding.sendMessage.isEnabled = enabled

            updateButtonTint(AppState.getTintColor().value)
        }
    }

    private fun setIconBitmap(bitmap: Bitmap?) {
        val binding: ChatConversationHeaderBaseBinding = binding.header

        binding.chatConversationIcon.setImageBitmap(bitmap)
    }

    private fun setIconResource(resId: Int) {
        val binding: ChatConversationHeaderBaseBinding = binding.header

        binding.chatConversationIcon.setImageResource(resId)
    }

    /**
     * Loads the named image into the header icon with circle cropping; the given drawable is
     * passed as the placeholder.
     */
    private fun loadAvatar(name: String, drawable: BitmapDrawable) {
        val binding: ChatConversationHeaderBaseBinding = binding.header

        ImageLoader.loadIntoFragment(this, name, binding.chatConversationIcon, placeholder = drawable, circleCrop = true)
    }

    override fun onPause() {
        super.onPause()
        // Marks the conversation read each time the screen leaves the foreground.
        viewModel.markConversationRead()
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    private lateinit var job: Job

    /**
     * Coroutines started in this scope run on the main thread and are cancelled when onDestroy
     * cancels job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun deliverBitmap(bitmap: Bitmap?) {
        // Any bitmap delivered through CanRequestImages, including null, becomes the view model's
        // picture attachment.
        viewModel.setPictureAttachment(bitmap)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intentData: Intent?) {
        // handleActivityResult returns false for results it does not handle, and only those go to
        // the default handling.
        if (!handleActivityResult(activity, requestCode, resultCode, intentData)) {
            // The result didn't have anything to do with the image request
            super.onActivityResult(requestCode, resultCode, intentData)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View) {
        when (view) {
            binding.sendMessage -> {
                // Refuses to send when there is neither text nor a picture, and shows a short
                // toast instead.
                if (viewModel.messageText.value.isNullOrEmpty() && viewModel.hasPicture.value != true) {
                    Toast.makeText(activity, R.string.chat_empty_message_warning, Toast.LENGTH_SHORT).show()
                    return
                }

                // The button is disabled and made unclickable for the duration of the sendMessage
                // call, then re-enabled as soon as it returns, whatever sendEnabled says.
                binding.sendMessage.isEnabled = false

                binding.sendMessage.isClickable = false

                viewModel.sendMessage()

                binding.sendMessage.isEnabled = true

                binding.sendMessage.isClickable = true

                binding.executePendingBindings()
            }
            else -> {
                // Any other view routed to this listener is only logged.
                AppLogger.logInfo("View not recognized", tag = "ConversationFragment")
            }
        }
    }

    companion object {
        /**
         * Creates a new instance with the channel id set as argument.
         */
        fun create(channelId: Long): ConversationFragment {
            val fragment = ConversationFragment()

            val bundle = Bundle()

            bundle.putLong("channelId", channelId)

            fragment.arguments = bundle

            return fragment
        }
    }
}
