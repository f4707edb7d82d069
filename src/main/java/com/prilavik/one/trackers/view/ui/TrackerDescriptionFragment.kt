/*
 * Shows a tracker's short and long descriptions as formatted text on one tab of the tracker
 * screen. newInstance packs the tracker Uri and card id into arguments, and onCreateView inflates
 * the binding. onActivityCreated then reads those arguments, obtains the activity-scoped
 * TrackerViewModel and observes the two description values. Each emitted string goes to
 * HtmlTextFormatter together with its TextView and the ViewModel's coroutine scope, and the result
 * becomes that view's text.
 */
package com.prilavik.one.trackers.view.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.prilavik.one.R
import com.prilavik.one.binding.TrackerDescriptionBinding
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.text.HtmlTextFormatter
import com.prilavik.one.text.SelectableLinkMovementMethod
import com.prilavik.one.trackers.viewmodels.TrackerViewModel

class TrackerDescriptionFragment : BaseFragment() {

    private lateinit var viewModel: TrackerViewModel
    private lateinit var binding: TrackerDescriptionBinding

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Returns without setup when no activity is attached, since the ViewModel is scoped to the
        // activity.
        val activity = activity ?: return

        val args = arguments ?: throw IllegalStateException("Need to set arguments for TrackerDescriptionFragment first")
        val partnerActivityUri = args.getParcelable<Uri>("com.prilavik.one.PARTNER_URI")
            ?: throw IllegalStateException("No partner activity Uri set for TrackerDescriptionFragment")
        // Bundle.getLong yields 0 when the key is absent, so only the Uri is enforced.
        val cardId = args.getLong("com.prilavik.one.CARD_ID")
        val factory = TrackerViewModel.Factory(
            activity.application,
            partnerActivityUri,
            cardId
        )
        // Resolves to the instance TrackerActivity already created, so this tab shows the same
        // tracker data as the activity.
        viewModel = ViewModelProvider(activity, factory).get(TrackerViewModel::class.java)

        binding.lifecycleOwner = this

        requireView().findViewById<TextView>(R.id.description_text).apply {
            // The movement method is set once per view; each observed value only replaces the
            // text.
            movementMethod = SelectableLinkMovementMethod()
            // Observing with viewLifecycleOwner stops updates once the view is destroyed and
            // avoids duplicate observers when the view is recreated.
            viewModel.longDescription.observe(viewLifecycleOwner, Observer {
                requireView().findViewById<TextView>(R.id.description_text).text =
                    HtmlTextFormatter.createHtmlString(activity, it, requireView().findViewById(R.id.description_text), viewModel.viewModelScope)
            })
        }

        requireView().findViewById<TextView>(R.id.short_description).apply {
            movementMethod = SelectableLinkMovementMethod()
            viewModel.shortDescription.observe(viewLifecycleOwner, Observer {
                requireView().findViewById<TextView>(R.id.short_description).text =
                    HtmlTextFormatter.createHtmlString(activity, it, requireView().findViewById(R.id.short_description), viewModel.viewModelScope)
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TrackerDescriptionBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        return binding.root
    }

    companion object {
        fun newInstance(
            trackerUri: Uri,
            cardId: Long
        ): TrackerDescriptionFragment {
            val args = Bundle()
            // These keys must match the ones read in onActivityCreated.
            args.putParcelable(
                "com.prilavik.one.PARTNER_URI",
                trackerUri
            )
            args.putLong("com.prilavik.one.CARD_ID", cardId)

            val fragment = TrackerDescriptionFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
