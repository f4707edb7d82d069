/*
 * Shows one tracker's screen. It reads a Uri and a card id from its arguments, gets a
 * TrackerViewModel scoped to the host activity, and binds it to the layout. LiveData observers
 * then feed four RecyclerViews (activity log, own ranking, team list, week calendar), the
 * device-status line and the track button icon. Input comes from a numeric field that accepts
 * digits and at most one decimal separator, and Handlers.onTrackButtonClicked checks it before
 * launching viewModel.track(). Web pages are started for a result under two request codes, and
 * onActivityResult sends each result back to the view model.
 */
package com.prilavik.one.trackers.view.ui

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.prilavik.one.R
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.androidext.resize
import com.prilavik.one.androidext.tintCompoundDrawablesRelative
import com.prilavik.one.binding.TrackerActivityLogEntryBinding
import com.prilavik.one.binding.TrackerOverviewBinding
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.adapters.CalendarAdapter
import com.prilavik.one.adapters.RankingAdapter
import com.prilavik.one.trackers.viewmodels.TrackerViewModel
import com.prilavik.one.trackers.models.OneDataType
import com.prilavik.one.trackers.models.ProgressEntry
import kotlinx.coroutines.launch
import java.text.DecimalFormatSymbols
import kotlin.math.roundToInt

/**
 * Request code for the device-configuration web page opened from the device-status text; its
 * result triggers a tracker data reload.
 */
private const val REQUEST_CODE_USE_TRAC = 18739
/**
 * Request code for web pages opened through the view model's open-Uri callback; the result carries
 * a completion flag.
 */
private const val REQUEST_CODE_LI_WIDGET_TRAC = 18777

class TrackerOverviewFragment : BaseFragment() {
    /**
     * Assigned in onActivityCreated; Handlers and LogAdapter read it, so neither may run before
     * that call.
     */
    private lateinit var viewModel: TrackerViewModel
    /**
     * Assigned in onCreateView, which runs before onActivityCreated uses it.
     */
    private lateinit var binding: TrackerOverviewBinding

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Returns silently when the fragment is not attached, leaving viewModel uninitialised.
        val activity = activity ?: return
        // Arguments are expected from newInstance; missing arguments or a missing Uri throw here
        // instead of failing later.
        val arguments =
            arguments ?: throw IllegalStateException("Need to set arguments for TrackerOverviewFragment first")
        val trackerUri =
            arguments.getParcelable<Uri>("com.prilavik.one.PARTNER_URI")
                ?: throw IllegalStateException("No partner activity Uri set for TrackerOverviewFragment")
        // Bundle.getLong yields 0 when the key is absent, so a missing card id is not detected.
        val cardId = arguments.getLong("com.prilavik.one.CARD_ID")
        val viewModelFactory = TrackerViewModel.Factory(activity.application, trackerUri, cardId)
        // Because the activity is the owner, an existing TrackerViewModel in that activity is
        // reused and the factory is used only on first creation.
        viewModel = ViewModelProvider(activity, viewModelFactory)[TrackerViewModel::class.java]

        binding.setAdapter(viewModel)
        // Lets LiveData used in the layout's binding expressions update the views while this
        // fragment is active.
        binding.lifecycleOwner = this
        binding.setHandlers(Handlers())

        // Only allow one decimal point, which can either be "." or the system decimal separator
        // (depending on the locale).
        val decimalSeparator = DecimalFormatSymbols.getInstance().decimalSeparator
        // Used once a separator is present, so no second separator can be typed.
        val normalKeyListener = DigitsKeyListener.getInstance("01234567890")
        // Accepts "." as well as the locale separator, so a dot can be typed on any keyboard and
        // converted below.
        val decimalKeyListener = DigitsKeyListener.getInstance("01234567890.$decimalSeparator")

        // The field starts empty, so it starts with the listener that still allows a separator.
        binding.inputField.keyListener = decimalKeyListener
        binding.inputField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (decimalSeparator != '.') {
                    // Substitute the first input "." with the system decimal separator
                    val dotIndex = editable?.indexOf('.') ?: -1
                    if (dotIndex >= 0) {
                        editable?.replace(dotIndex, dotIndex + 1, decimalSeparator.toString())
                    }
                }

                // Only allow one decimal point
                binding.inputField.keyListener = if(editable.toString().contains(decimalSeparator)) {
                    // Example: "2,5" contains the separator, so digits only are accepted. Deleting
                    // the separator brings the decimal listener back on the next change.
                    normalKeyListener
                } else {
                    decimalKeyListener
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) { }
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) { }
        })

        // Observed entries are passed to LogAdapter, which keeps at most the first 20.
        val logAdapter = LogAdapter()
        binding.root.findViewById<RecyclerView>(R.id.activity_log).apply {
            adapter = logAdapter
            layoutManager = LinearLayoutManager(activity)
        }
        // Null emissions are skipped, so the last shown list stays on screen.
        viewModel.progressEntriesDistinct.observe(viewLifecycleOwner) { entries ->
            if (entries == null) {
                return@observe
            }
            logAdapter.submitEntries(entries)
        }

        val rankingAdapter = RankingAdapter(this)
        binding.root.findViewById<RecyclerView>(R.id.ranking_list).apply {
            adapter = rankingAdapter
            layoutManager = LinearLayoutManager(activity)
        }
        viewModel.myRanking.observe(viewLifecycleOwner) { entry ->
            if (entry == null) {
                return@observe
            }
            // The single ranking entry is wrapped in a one-item list so the shared RankingAdapter
            // can show it.
            rankingAdapter.submitEntries(listOf(entry))
        }

        val teamAdapter = RankingAdapter(this)
        binding.root.findViewById<RecyclerView>(R.id.team_list).apply {
            adapter = teamAdapter
            layoutManager = LinearLayoutManager(activity)
        }
        viewModel.teamEntries.observe(viewLifecycleOwner) { entries ->
            if (entries == null) {
                return@observe
            }
            teamAdapter.submitEntries(entries)
        }

        viewModel.isAlreadyTracked.observe(viewLifecycleOwner) { isTrackable ->
            if (isTrackable == true) {
                val d = VectorDrawableCompat.create(resources, R.drawable.ic_checkoutlinedicon, activity.theme)
                    ?: return@observe
                val size = activity.resources.getDimensionPixelSize(R.dimen.tracker_button_icon_height)
                // Keeps the aspect ratio at the target height. Example: intrinsic 24×20 with a
                // size of 30 gives a width of 24/20·30 = 36.
                val width = (d.intrinsicWidth.toFloat() / d.intrinsicHeight * size).roundToInt()
                val resized = d.resize(resources, width, size)
                binding.buttonIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(resized, null, null, null)

                val tint = ContextCompat.getColorStateList(activity, R.color.button_filled_font)
                binding.buttonIcon.tintCompoundDrawablesRelative(tint)
                binding.buttonIcon.visibility = View.VISIBLE
            } else {
                binding.buttonIcon.setCompoundDrawablesRelative(null, null, null, null)
                binding.buttonIcon.visibility = View.GONE
            }
        }

        // A null value is treated as not connected for both the text and the icon.
        viewModel.isDeviceConnected.observe(viewLifecycleOwner) { isConnected ->
            binding.deviceTrackerInfo.text =  getString(
                    if (isConnected == true) R.string.tracker_device_tracked else R.string.tracker_device_connect
            )
            // Each of the two observers passes the other LiveData's current value, so the icon
            // reflects both states whichever one changes.
            updateDeviceDrawable(isConnected == true, viewModel.isNotPartnerActivity.value)
        }

        viewModel.isNotPartnerActivity.observe(viewLifecycleOwner) { isNotPartner ->
            updateDeviceDrawable(viewModel.isDeviceConnected.value, isNotPartner)
        }

        // A click listener is installed only once a non-null link arrives; later links replace it,
        // and a null value keeps the previous listener.
        viewModel.connectLink.observe(viewLifecycleOwner) { link ->
            if (link != null) {
                val context = context ?: return@observe
                binding.deviceTrackerInfo.setOnClickListener {
                    val tracIntent = Intent(context, TrackerWebActivity::class.java)
                    tracIntent.putExtra("com.prilavik.one.extras.TRACKER_WEB_TITLE", "Configure devices")
                    tracIntent.putExtra("com.prilavik.one.extras.TRACKER_WEB_URI", link)
                    startActivityForResult(tracIntent, REQUEST_CODE_USE_TRAC)
                }
            }
        }

        // The host must be an AppCompatActivity or this cast throws.
        val calendarAdapter = CalendarAdapter(activity as AppCompatActivity, viewModel)
        val calendar = requireView().findViewById<RecyclerView>(R.id.calendar)
        calendar.adapter = calendarAdapter
        val snapHelper = WeekSnapHelper().apply {
            attachToRecyclerView(calendar)
        }
        // After a scroll settles on a snapped week, that position becomes the adapter's selection.
        val calendarOnScrollListener = SnapPositionScrollListener(snapHelper) { selectedPosition ->
            calendarAdapter.selectedIndex = selectedPosition
        }
        calendar.addOnScrollListener(calendarOnScrollListener)

        viewModel.availableDays.observe(viewLifecycleOwner) { weeks ->
            if (weeks == null) {
                return@observe
            }
            calendarAdapter.submitWeeks(weeks)
            // After each new list of weeks, the calendar scrolls back to the current selection so
            // it stays in view.
            calendar.scrollToPosition(calendarAdapter.selectedIndex)
        }

        viewModel.canTrackAgain.observe(viewLifecycleOwner) { isVisible ->
            calendarAdapter.locked = isVisible == false
        }

        // The view model supplies the Uri and an optional title; the outcome comes back in
        // onActivityResult under REQUEST_CODE_LI_WIDGET_TRAC.
        viewModel.setOpenUriCallback { uri: Uri, title: String? ->
            val tracIntent = Intent(context, TrackerWebActivity::class.java)
            tracIntent.putExtra("com.prilavik.one.extras.TRACKER_WEB_TITLE", title)
            tracIntent.putExtra("com.prilavik.one.extras.TRACKER_WEB_URI", uri)
            startActivityForResult(tracIntent, REQUEST_CODE_LI_WIDGET_TRAC)
            true
        }
    }

    /**
     * isNotPartnerActivity == false leaves the resource id at 0, which clears the start drawable.
     * Otherwise a connected device shows the enabled icon, and false or null shows the
     * disconnected one.
     */
    private fun updateDeviceDrawable(isConnected: Boolean?, isNotPartnerActivity: Boolean?) {
        var drawable = 0
        when {
            isNotPartnerActivity == false -> {}
            isConnected == true -> drawable = R.drawable.minideviceenabledicon
            else -> drawable = R.drawable.minidevicedisconnectedicon
        }
        binding.deviceTrackerInfo.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is ignored for both own request codes, so a cancelled page still reloads or
        // reports its flag.
        when (requestCode) {
            REQUEST_CODE_USE_TRAC -> {
                viewModel.reloadTrackerData()
            }
            REQUEST_CODE_LI_WIDGET_TRAC -> {
                // A missing intent or a missing extra both count as not completed.
                val trackFinished = data?.getBooleanExtra("com.prilavik.one.EXTRA_LI_COMPLETED", false) ?: false
                viewModel.onExternalTrackingFinished(trackFinished)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = TrackerOverviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Handed to the layout through setHandlers. It is an inner class so it can read the fragment's
     * viewModel and binding.
     */
    inner class Handlers {
        fun onTrackButtonClicked(view: View) {
            // The limit is fetched first but reported only after both numeric checks pass.
            val limitText = viewModel.getExceededDailyLimit()

            // Numeric checks apply only when the input field is shown.
            val isNumericField = binding.inputField.visibility == View.VISIBLE
            if (isNumericField && binding.inputField.text.isNullOrBlank()) {
                // Each check places its message in viewModel.inputValue and returns without
                // tracking.
                viewModel.inputValue.value = getString(R.string.alert_numeric_activity_no_value_message)
                return
            }

            // Only an exact 0.0 is rejected here; a null value passes this check.
            if (isNumericField && viewModel.valueToTrack.value == 0.0) {
                viewModel.inputValue.value = getString(R.string.alert_numeric_activity_greater_than_zero_message)
                return
            }

            if (limitText != null) {
                viewModel.inputValue.value = getString(R.string.alert_numeric_activity_daily_limit, limitText)
                return
            }

            // Clears any earlier message before tracking starts.
            viewModel.inputValue.value = null
            viewModel.scope.launch {
                // A false result from track() shows an error dialog. If the activity is gone at
                // that point, the coroutine returns before hiding the keyboard.
                if (!viewModel.track()) {
                    val activity = activity ?: return@launch
                    AlertDialog.Builder(activity)
                            .setTitle(R.string.error_text)
                            .setMessage(getString(R.string.tracker_error_message))
                            .setPositiveButton(R.string.ok_text) { _, _ -> }
                            .show()
                }
                view.hideSoftKeyboard()
            }
        }
    }

    private class LogViewHolder(val binding: TrackerActivityLogEntryBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Shows up to 20 entries
     */
    private inner class LogAdapter : RecyclerView.Adapter<LogViewHolder>() {
        private var entries: List<ProgressEntry> = emptyList()

        /**
         * Example with three entries: dividers show at positions 1 and 2, and the time shows at
         * positions 0 and 1.
         */
        override fun onBindViewHolder(holder: LogViewHolder, position: Int) = with(holder) {
            val entry = entries[position]
            binding.setShowDivider(position > 0)
            binding.setShowTime(position < entries.size - 1)

            // Builds a type prefix, then a bold amount with its unit for AddAllNumbers or a single
            // space for other types, then the formatted start date. Types without a prefix get
            // only the space and the date.
            val entryInfo = SpannableStringBuilder().apply {
                val activityType = viewModel.contentType.value
                val typeResId = when (activityType) {
                    OneDataType.OneTimeEvent -> R.string.tracker_one_time_log_prefix
                    OneDataType.YesNoDaily -> R.string.tracker_yes_no_log_prefix
                    OneDataType.AddAllNumbers -> R.string.tracker_add_all_numbers_log_prefix
                    else -> null
                }
                typeResId?.let { append(getString(it)) }

                when (viewModel.contentType.value) {
                    OneDataType.AddAllNumbers -> {
                        val unit = viewModel.getAmountUnitText()?.let { " $it" } ?: ""
                        val boldSpan = StyleSpan(Typeface.BOLD)
                        // The start is recorded before the append, so the bold span covers exactly
                        // the amount, the unit and the spaces around them.
                        val start = length
                        append(" ${viewModel.numberFormat.format(entry.value)}$unit ")
                        setSpan(boldSpan, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    else -> append(" ")
                }

                append(viewModel.createDateFormat().format(entry.activityStartDateUTC))
            }

            binding.setFormattedMessage(SpannedString(entryInfo))
            binding.setShowIcon(false)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding: TrackerActivityLogEntryBinding = TrackerActivityLogEntryBinding.inflate(layoutInflater, parent, false)
            return LogViewHolder(binding)
        }

        fun submitEntries(newEntries: List<ProgressEntry>) {

            // Computes item changes between the stored list and the trimmed new list so the
            // RecyclerView can animate them.
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                val trimmedOld = this@LogAdapter.entries
                // The old list was trimmed when it was stored, so both sides hold at most 20
                // entries.
                val trimmedNew = newEntries.take(20)
                override fun getOldListSize(): Int {
                    return trimmedOld.size
                }

                override fun getNewListSize(): Int {
                    return trimmedNew.size
                }

                // The position rule exists because divider and time visibility depend on being
                // first or last. Example: old size 3 and new size 4. The old last item, index 2,
                // matched against new index 2, which is now a middle item, is unequal, so it is
                // rebound and shows its time.
                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val maxIndexOld = trimmedOld.size - 1
                    val maxIndexNew = trimmedNew.size - 1

                    // The first and last items only match their counterparts at the same end of
                    // the lists; the items in between only match each other.
                    return trimmedOld[oldItemPosition].activityStartDateUTC == trimmedNew[newItemPosition].activityStartDateUTC
                            && ((oldItemPosition == 0 && newItemPosition == 0)
                            || (oldItemPosition == maxIndexOld && newItemPosition == maxIndexNew)
                            || (oldItemPosition in 1 until maxIndexOld && newItemPosition > 0 && newItemPosition < maxIndexNew))
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // Items are matched by id; equal ids with a changed position or date are
                    // rebound via areContentsTheSame.
                    return trimmedOld[oldItemPosition].id == trimmedNew[newItemPosition].id
                }
            })
            // The stored list must be replaced before the updates are dispatched, so the item
            // count already matches the new list when notifications run.
            this.entries = newEntries.take(20)
            diff.dispatchUpdatesTo(this)
        }

        override fun getItemCount(): Int {
            return entries.size
        }
    }

    companion object {
        /**
         * The argument keys must match the ones read in onActivityCreated, or that method throws.
         */
        fun newInstance(trackerUri: Uri, cardId: Long): TrackerOverviewFragment = TrackerOverviewFragment().apply {
            this.arguments = Bundle().also { args ->
                args.putParcelable("com.prilavik.one.PARTNER_URI", trackerUri)
                args.putLong("com.prilavik.one.CARD_ID", cardId)
            }
        }
    }
}
