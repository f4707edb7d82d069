/*
 * Shows a full-window dialog announcing that a tracker is finished. It is built from a card id
 * plus an optional reward and custom message, which newInstance puts into the arguments.
 * onCreateDialog runs before the view exists, so it builds the fragment-scoped
 * RewardCompletedViewModel and paints the window from the view model's display card. onCreateView
 * then inflates the binding, and onActivityCreated connects the binding to the view model and
 * takes the host activity as Listener. Both button handlers forward to that listener if the host
 * implements it, then dismiss.
 */
package com.prilavik.one.trackers.view.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.binding.TrackerCompletedBinding
import com.prilavik.one.common.base.BaseDialogFragment
import com.prilavik.one.app.Card
import com.prilavik.one.mytemobile.R
import com.prilavik.one.surveys.models.CustomMessage
import com.prilavik.one.trackers.models.Reward
import com.prilavik.one.trackers.viewmodels.RewardCompletedViewModel

/**
 * Tracker Completed window.
 */
class TrackerCompletedFragment : BaseDialogFragment() {

    /**
     * Assigned in onCreateDialog; onActivityCreated reads it, so it relies on the dialog having
     * been created first.
     */
    private lateinit var viewModel: RewardCompletedViewModel
    private lateinit var binding: TrackerCompletedBinding
    /**
     * Holds the host activity when it implements Listener, otherwise null; with null, the buttons
     * only close the dialog.
     */
    private var listener: Listener? = null


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.setTracker(viewModel)
        binding.setHandlers(Handlers())
        binding.lifecycleOwner = this
        // The as? cast yields null for a host that does not implement Listener instead of
        // throwing.
        listener = activity as? Listener?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Prilavik_Dialog_Tracker_Completed)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = TrackerCompletedBinding.inflate(inflater, container, false)

        return binding.root
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val activity = activity ?: return dialog

        // Scoped to this fragment. The card id throws only when there is no arguments bundle at
        // all; if the bundle lacks the key, getLong returns 0. Reward and message may come back
        // null.
        viewModel = ViewModelProvider(
            this,
            RewardCompletedViewModel.Factory(
                activity.application,
                arguments?.getLong("com.prilavik.one.CARD_ID")
                    ?: throw IllegalArgumentException("Card id is a required parameter"),
                arguments?.getParcelable("com.prilavik.one.ARG_REWARD"),
                arguments?.getParcelable("com.prilavik.one.ARG_CUSTOM_MESSAGE")
            )
        ).get(RewardCompletedViewModel::class.java)

        val window = dialog.window
        if (window != null) {
            window.setWindowAnimations(R.style.Theme_Prilavik_Dialog_Tracker_Completed)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // With no display card, the window keeps only the full-screen layout and the theme's
            // default background.
            val display: Card? = viewModel.display
            if (display != null) {

                val color = ContextCompat.getColor(
                    dialog.context,
                    display.getBackgroundStyle().colorId
                )

                // Set custom background with a custom status bar color
                window.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        dialog.context,
                        display.getBackgroundStyle().resourceId
                    )
                )

                // Clear any previous transparent flag and add the flag that allows drawing of the background behind the bars
                window.run {
                    addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    )
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    // Both system bars take the card's background color so they match the drawable
                    // set above.
                    statusBarColor = color
                    navigationBarColor = color
                }
            }
        }

        return dialog
    }


    inner class Handlers {

        /**
         * The listener is called before the dialog is dismissed; with no listener, the click only
         * dismisses.
         */
        fun onPrimaryClicked(view: View) {
            listener?.apply {
                onPrimaryAction()
            }
            dismiss()
        }

        fun onSecondaryClicked(view: View) {
            listener?.apply {
                onSecondaryAction()
            }
            dismiss()
        }
    }

    interface Listener {
        /** Signal primary action */
        fun onPrimaryAction()
        /** Signal secondary action */
        fun onSecondaryAction()
    }

    companion object {

        /**
         * You should use the companion object to create a new instance of the fragment. Please
         * avoid creation using constructor.
         */
        fun newInstance(cardId: Long, reward: Reward? = null, message: CustomMessage? = null) =
            TrackerCompletedFragment().apply {
                // These keys must match the ones read in onCreateDialog; a null reward or message
                // is stored as null and reaches the view model that way.
                arguments = Bundle().apply {
                    putLong("com.prilavik.one.CARD_ID", cardId)
                    putParcelable("com.prilavik.one.ARG_REWARD", reward)
                    putParcelable("com.prilavik.one.ARG_CUSTOM_MESSAGE", message)
                }
            }
    }
}
