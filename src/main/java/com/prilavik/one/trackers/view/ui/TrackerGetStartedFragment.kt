/*
 * Shows a full-screen get-started dialog for a tracker card, where the user reads its
 * descriptions, picks public or private visibility and joins. onCreateDialog reads the partner
 * Uri, card id and detail flag from the arguments that newInstance builds, gets an activity-scoped
 * TrackerGetStartedViewModel and styles the window. onCreateView binds that view model, so it
 * depends on onCreateDialog having run before it. onViewCreated observes the view model's LiveData
 * to update the privacy icons and the two HTML descriptions. Handlers takes the layout's clicks
 * and either dismisses the dialog, finishes the host activity, opens TrackerWebActivity or joins
 * through the view model.
 */
package com.prilavik.one.trackers.view.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prilavik.one.R
import com.prilavik.one.binding.TrackerGetStartedBinding
import com.prilavik.one.binding.TrackerPrivacySelectorBinding
import com.prilavik.one.common.base.BaseDialogFragment
import com.prilavik.one.text.HtmlTextFormatter
import com.prilavik.one.text.SelectableLinkMovementMethod
import com.prilavik.one.trackers.viewmodels.TrackerGetStartedViewModel
import com.prilavik.one.utils.GenericMessageDialog
import com.prilavik.one.utils.GenericMessageType
import kotlinx.coroutines.launch

/**
 * Overview fragment that presents the get started screen and utilizes DataBinding.
 *
 * To detect the action from the startActivityForResult() call it has a unique int (18742).
 */
 public class TrackerGetStartedFragment : BaseDialogFragment() {

    /**
     * Assigned in onCreateDialog with the host activity as owner, so any other fragment of the
     * same activity that asks for this class gets the same instance.
     */
    private lateinit var viewModel: TrackerGetStartedViewModel
    private lateinit var binding: TrackerGetStartedBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, com.prilavik.one.mytemobile.R.style.Theme_Prilavik_Dialog_Tracker_Fullscreen)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = TrackerGetStartedBinding.inflate(inflater, container, false)
        // viewModel is already set here because the dialog is created before the view; the
        // Handlers instance receives the layout's click bindings.
        binding.setViewModel(viewModel)
        binding.setTrackerListener(Handlers())
        binding.lifecycleOwner = this

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an activity, no observers are registered; the lambdas below use this non-null
        // activity for the theme and for formatting.
        val activity = activity ?: return

        /**
         * Show the dropdown icon on the privacy label
         */
       viewModel.notPartnerActivityLive.observe(
            viewLifecycleOwner,
            Observer<Boolean> {
                // Only a true value shows the dropdown icon; false or null clears the end
                // drawable.
                val icon = if (it == true) {
                    VectorDrawableCompat.create(
                        resources,
                        com.prilavik.one.mytemobile.R.drawable.ic_tracker_dropdown_icon,
                        activity.theme
                    )
                } else {
                    null
                }

                requireView().findViewById<TextView>(R.id.privacy).also {
                    it.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
                }
            }
        )

        /**
         * Card privacy icon
         */
        viewModel.privacyIconId.observe(
            viewLifecycleOwner,
            Observer<Int?> { iconId ->
                requireView().findViewById<TextView>(R.id.privacy_icon).also {
                    // A null id maps to 0, which leaves the privacy label with no start drawable.
                    it.setCompoundDrawablesRelativeWithIntrinsicBounds(iconId ?: 0, 0, 0, 0)
                }
            }
        )

        /**
         * Condensed description
         */
        requireView().findViewById<TextView>(R.id.description).apply {
            // Set once, before observing, so links in each later formatted description stay
            // clickable.
            movementMethod = SelectableLinkMovementMethod()
        }

        viewModel.shortDescription.observe(
            viewLifecycleOwner,
            Observer { desc ->
                requireView().apply {

                    // Every new description value is formatted again and replaces the text; the
                    // view is looked up on each update rather than cached.
                    findViewById<TextView>(R.id.description).setText(
                        HtmlTextFormatter.format(
                            activity,
                            desc,
                            findViewById<TextView>(R.id.description),
                            viewModel.viewModelScope
                        )
                    )

                }
            }
        )

        /**
         * Long description
         */
        requireView().findViewById<TextView>(R.id.long_description).apply {
            movementMethod = SelectableLinkMovementMethod()
        }

        viewModel.longDescription.observe(
            viewLifecycleOwner,
            Observer { desc ->
                requireView().apply {

                    // Handled the same way as the condensed description, but applied to the
                    // long_description view.
                    findViewById<TextView>(R.id.long_description).setText(
                        HtmlTextFormatter.format(
                            activity,
                            desc,
                            findViewById<TextView>(R.id.long_description),
                            viewModel.viewModelScope
                        )
                    )
                }
            }
        )
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val activity = (activity ?: return dialog)

        // Missing arguments or a missing partner Uri fail fast with IllegalStateException. A
        // missing card id reads as 0 and a missing detail flag reads as false.
        val arguments = arguments
            ?: throw IllegalStateException("Need to set arguments for TrackerDescriptionFragment first")

        val partnerActivityUri = arguments.getParcelable<Uri>("com.prilavik.one.PARTNER_URI")
            ?: throw IllegalStateException("No partner activity Uri set for TrackerDescriptionFragment")

        val cardId = arguments.getLong("com.prilavik.one.CARD_ID")

        val showAsDetail = arguments.getBoolean("com.prilavik.one.SHOW_AS_DETAIL")

        // Scoped to the activity rather than the fragment; the factory's arguments take effect
        // only when the activity has no instance of this class yet.
        viewModel = ViewModelProvider(
            activity,
            TrackerGetStartedViewModel.Factory(
                activity.application,
                partnerActivityUri,
                cardId,
                showAsDetail
            )
        ).get(TrackerGetStartedViewModel::class.java)

        // Card is editable if shown through card details
        viewModel.setEditable(showAsDetail)

        // Get started view maximize
        dialog.window?.also { window ->

            // Set window layout to fullscreen
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // With no tracker, the window stays full screen with the theme's default background.
            viewModel.tracker?.also { tracker ->

                val color = ContextCompat.getColor(
                    dialog.context,
                    tracker.getBackgroundStyle().colorId
                )

                // Set custom background with a custom status bar color
                window.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        dialog.context,
                        tracker.getBackgroundStyle().resourceId
                    )
                )

                // Clear any previous transparent flag and add the flag that allows drawing of the background behind the bars
                window.run {
                    addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    )
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    // Both system bars take the tracker's background color so they blend with the
                    // drawable set above.
                    statusBarColor = color
                    navigationBarColor = color
                }
            }
        }
        return dialog
    }

    /**
     * Cancelling the dialog, for example with the back key, finishes the whole host activity
     * rather than returning to it.
     */
    override fun onCancel(dialog: DialogInterface) {
        activity?.finish()
    }


    inner class Handlers {

        fun onBackClicked(view: View) {

            // When editable, only the dialog closes; otherwise the host activity is finished, just
            // as onCancel does.
            if (viewModel.isEditable()) {
                dismiss()
            } else {
                activity?.finish()
            }
        }

        fun onGetStartedClicked(view: View) {

            // A team link takes priority over every other branch. It opens TrackerWebActivity with
            // the link as its Uri and request code 18742, then dismisses and returns, so join() is
            // never attempted.
            viewModel.createTeamLink?.apply {
                activity?.also {
                    val intent = Intent(context, TrackerWebActivity::class.java)
                    intent.putExtra(
                        "com.prilavik.one.extras.TRACKER_WEB_TITLE",
                        "Join or create team"
                    )
                    intent.putExtra("com.prilavik.one.extras.TRACKER_WEB_URI", this)
                    // The result is delivered to the host activity, not to this fragment, because
                    // startActivityForResult is called on the activity.
                    it.startActivityForResult(intent, 18742)
                }

                dismiss()
                return
            }

            viewModel.run {
                // The branches are checked in order: the close-details flag wins over a target
                // url, and join() runs only when neither applies.
                when {

                    isCloseDetailsLink -> {
                        activity?.finish()
                    }

                    // Show the target url in the tracker web activity
                    (targetUrl != null) -> {

                        activity?.also { hostActivity ->
                            Intent(hostActivity, TrackerWebActivity::class.java).also {
                                // buttonText doubles as the title of the web page.
                                it.putExtra("com.prilavik.one.extras.TRACKER_WEB_TITLE", buttonText)
                                it.putExtra("com.prilavik.one.extras.TRACKER_WEB_URI", targetUrl)
                                hostActivity.startActivity(it)
                            }
                        }
                    }

                    // Attempt to get started with card
                    else -> {
                        // join() runs in the view model's scope. A true result closes the dialog;
                        // any other result shows an error dialog, but only while an activity is
                        // still attached.
                        viewModelScope.launch {
                            when (join()) {
                                true -> dismiss()
                                else -> {
                                    val activity = activity ?: return@launch
                                    GenericMessageDialog.show(activity, GenericMessageType.Error)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Display if the user wants to be public or private.
         */
        fun onPrivacyClicked(view: View) {

            // Taps are ignored only when the value is false; a null value, like true, lets the
            // sheet open.
            if (!(viewModel.notPartnerActivityLive.value ?: true)) return

            context?.also {

                val sheetDialog = BottomSheetDialog(it, com.prilavik.one.mytemobile.R.style.Theme_Prilavik_Tracker_BottomSheet)
                val dialogBinding = TrackerPrivacySelectorBinding.inflate(LayoutInflater.from(it))

                dialogBinding.setViewModel(viewModel)
                dialogBinding.lifecycleOwner = this@TrackerGetStartedFragment
                // The same Handlers instance serves the sheet's toggle and select callbacks below.
                dialogBinding.setHandlers(this)

                sheetDialog.setContentView(dialogBinding.root)
                sheetDialog.show()

                // Set the labels
                sheetDialog.findViewById<TextView>(R.id.public_label)!!.apply {
                    // privacyLabels is read by position: index 0 holds the public text and index 1
                    // the private text.
                    text = viewModel.privacyLabels[0]
                }
                sheetDialog.findViewById<TextView>(R.id.private_label)!!.apply {
                    text = viewModel.privacyLabels[1]
                }

                // Hook up click listener for the done button
                sheetDialog.findViewById<Button>(R.id.done_button)?.run {
                    // Done only closes the sheet; it saves nothing on its own.
                    setOnClickListener { sheetDialog.dismiss() }
                }
            }

        }

        fun onPublicToggled(buttonView: CompoundButton, isChecked: Boolean) {
            viewModel.run { setPublic(!isChecked) }
        }

        fun onPublicSelected(view: View) {
            viewModel.run { setPublic(false) }
        }

        fun onPrivateToggled(buttonView: CompoundButton, isChecked: Boolean) {
            viewModel.run { setPublic(isChecked) }
        }

        fun onPrivateSelected(view: View) {
            viewModel.run { setPublic(true) }
        }
    }


    companion object {

        /**
         * You should use the companion object to create a new instance of the fragment. Please
         * avoid creation using constructor.
         */
        fun newInstance(trackerUri: Uri, cardId: Long, showAsDetail: Boolean = false) =
            TrackerGetStartedFragment().apply {
                // These keys must match the ones read in onCreateDialog. The Uri is required
                // there, while showAsDetail defaults to false.
                arguments = Bundle().apply {
                    putParcelable("com.prilavik.one.PARTNER_URI", trackerUri)
                    putLong("com.prilavik.one.CARD_ID", cardId)
                    putBoolean("com.prilavik.one.SHOW_AS_DETAIL", showAsDetail)
                }
            }
    }
}
