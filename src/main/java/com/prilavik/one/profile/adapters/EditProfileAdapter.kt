/*
 * Shows an edit-profile screen as a list whose position 0 is a header with banner and profile
 * images, and each later position is one SettingItem bound through EditProfileEntryBinding.
 * Callers push header data with updateHeader and updateProfilePictures and rows with
 * updateSettings, and every row position maps to settings[position - 1]. Date rows open a
 * DatePickerDialog when their field gains focus, and the chosen date is written back into the
 * setting's LiveData instead of the EditText. The header shows a supplied bitmap when one is
 * stored and otherwise falls back to loadBanner or loadProfileImage.
 */
package com.prilavik.one.profile.adapters

import android.app.DatePickerDialog
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.prilavik.one.binding.EditProfileEntryBinding
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.mytemobile.R
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.view.ui.loadBanner
import com.prilavik.one.profile.view.ui.loadProfileImage
import com.prilavik.one.profile.viewmodels.EditProfileViewModel.SettingItem
import com.prilavik.one.utils.StringUtils

import java.util.Calendar
import java.util.TimeZone

class EditProfileAdapter(
    private val fragment: Fragment,
    private val onProfilePictureClicked: (View) -> Unit,
    private val onBannerPictureClicked: (View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(fragment.requireContext())
    private var userName: String? = null
    private var userId: Int? = null
    private var bannerBitmap: Bitmap? = null
    private var profileBitmap: Bitmap? = null
    private var firstName: String? = null
    private var lastName: String? = null
    private var settings: MutableList<SettingItem> = mutableListOf()
    /**
     * The calendar is created fresh in UTC on each call, so the dialog always opens on today's
     * date rather than on the field's current value. Focus is cleared first so that tapping the
     * field again produces a new focus gain and reopens the picker.
     */
    private val datePicker = object  {
        fun showDatePicker(values: List<SettingItem>, position: Int, view: EditText) {
            val setting = values[position]
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            if (setting.dateField) {
                view.clearFocus()
                val context = inflater.context
                val dateSetListener = createDateSetListener(setting, view)
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                val dialog = DatePickerDialog(
                    context,
                    R.style.CustomDatePickerDialogTheme,
                    dateSetListener,
                    year,
                    month,
                    day
                )
                dialog.show()
            }
        }
    }

    /**
     * The dialog's month is zero-based like Calendar.MONTH, so it is set directly. Other fields
     * such as the time of day keep the values from when the listener ran. Both strings go through
     * postValue, so the bound views update asynchronously on the main thread.
     */
    private fun createDateSetListener(
        setting: SettingItem?,
        text: EditText
    ) = DatePickerDialog.OnDateSetListener { _, year, month, day ->
        val pickedDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        pickedDate.set(Calendar.YEAR, year)
        pickedDate.set(Calendar.MONTH, month)
        pickedDate.set(Calendar.DAY_OF_MONTH, day)
        // The stored value uses the "i" pattern and the visible text uses the "dt" pattern, and
        // both come from the same picked instant.
        val iso = StringUtils.formatDate(pickedDate.time, "i").toString()
        setting?.valueLive?.postValue(iso)
        setting?.visibleLive?.postValue(StringUtils.formatDate(pickedDate.time, "dt"))
    }

    /**
     * A null name or id keeps the previous value, but the banner is always replaced, so a null
     * banner falls back to loadBanner.
     */
    fun updateHeader(name: String?, id: Int?, banner: Bitmap?) {
        bannerBitmap = banner
        if(name != null)
            userName = name
        if(id != null)
            userId = id
        notifyItemChanged(0)
    }

    /**
     * The bitmap is always replaced, even with null, but the header is refreshed only once both
     * names are known. Before that, a new bitmap appears only on the next bind of position 0.
     */
    fun updateProfilePictures(first: String?, last: String?, profile: Bitmap?) {
        profileBitmap = profile
        if(first != null)
            firstName = first
        if(last != null)
            lastName = last
        if(firstName != null && lastName != null)
            notifyItemChanged(0)
    }

    /**
     * The first call with a non-empty list inserts rows 1 through size without diffing. Later
     * calls diff the lists, with each list's size counting the header, so 3 old and 4 new settings
     * compare 4 against 5 positions.
     */
    fun updateSettings(newSettings: List<SettingItem>) {
        if (settings.isEmpty()) {
            settings.addAll(newSettings)
            notifyItemRangeInserted(1, settings.size)
        } else {
            // Position 0 is the header on both sides of the diff
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getNewListSize(): Int = 1 + newSettings.size
                override fun getOldListSize(): Int = 1 + settings.size
                // Contents are compared only by valueLive's current value, so other field changes
                // in a setting with the same key do not rebind its row.
                override fun areContentsTheSame(old: Int, new: Int) = if (old == 0 || new == 0) old == new else
                        settings[old - 1].valueLive.value == newSettings[new - 1].valueLive.value

                override fun areItemsTheSame(old: Int, new: Int) = if (old == 0 || new == 0) old == new else
                        settings[old - 1].key == newSettings[new - 1].key
            })
            // The list is swapped before dispatch so that any bind triggered by the dispatched
            // notifications reads the new settings.
            settings = newSettings.toMutableList()
            diff.dispatchUpdatesTo(this)
        }
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows are inserted or removed before
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int = 1 + settings.size

    /**
     * For example, position 3 reads settings[2], and its dateField flag selects the date or plain
     * entry type.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position > 0 && settings[position - 1].dateField -> VIEW_TYPE_DATE_ENTRY
            position > 0 -> VIEW_TYPE_ENTRY
            else -> VIEW_TYPE_HEADER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            val banner = bannerBitmap
            if (banner != null) {
                holder.bannerView.setImageBitmap(banner)
            } else {
                loadBanner(fragment, holder.bannerView, userName, userId)
            }
            val profile = profileBitmap
            if (profile != null) {
                ImageLoader.loadBitmapInto(holder.profileView.context, profile, holder.profileView, centerCrop = true)
            } else {
                loadProfileImage(fragment, holder.profileView, lastName, firstName, ProfileType.USER)
            }
            holder.bannerView.setOnClickListener(onBannerPictureClicked)
            holder.profileView.setOnClickListener(onProfilePictureClicked)
        } else if (holder is TextEntryViewHolder) {
            // Text and date rows only receive their SettingItem, and the layout's data binding
            // does the rest.
            holder.binding.viewModel = settings[position - 1]
        } else if (holder is DateEntryViewHolder) {
            holder.binding.viewModel = settings[position -1]
            holder.binding.inputLayout.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
            // The listener captures the position from this bind and only reacts to focus being
            // gained.
            holder.binding.editText.setOnFocusChangeListener { view, b ->
                if (b) {
                    val editText = holder.binding.editText
                    datePicker.showDatePicker(settings, position -1, editText)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        VIEW_TYPE_HEADER -> {
            val root = inflater.inflate(R.layout.edit_profile_header, parent, false) as ViewGroup
            HeaderViewHolder(root)
        }
        VIEW_TYPE_DATE_ENTRY -> {
            EditProfileEntryBinding.inflate(inflater, parent, false).let {
                // The lifecycle owner is needed so LiveData-backed binding expressions update
                // while the fragment is active.
                it.lifecycleOwner = fragment
                DateEntryViewHolder(it)
            }
        }
        else -> {
            EditProfileEntryBinding.inflate(inflater, parent, false).let {
                it.lifecycleOwner = fragment
                TextEntryViewHolder(it)
            }
        }
    }

    private companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ENTRY = 1
        const val VIEW_TYPE_DATE_ENTRY = 2
    }

    class HeaderViewHolder(root: ViewGroup) : RecyclerView.ViewHolder(root) {
        val bannerView: ImageView = root.findViewById<View>(com.prilavik.one.R.id.banner) as ImageView
        val profileView: ImageView = root.findViewById<View>(com.prilavik.one.R.id.profile) as ImageView
    }

    class TextEntryViewHolder(val binding: EditProfileEntryBinding) : RecyclerView.ViewHolder(binding.root)
    class DateEntryViewHolder(val binding: EditProfileEntryBinding) : RecyclerView.ViewHolder(binding.root)
}
