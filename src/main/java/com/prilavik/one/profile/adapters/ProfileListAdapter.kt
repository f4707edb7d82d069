/*
 * Lists profile sections, one row per string key in sections, with titles built from string
 * resources and counters held by the adapter. POINTS, FEED and BOOKMARKS rows show a title and
 * hide the divider, while the BADGES row also lists one icon per Badge, loaded asynchronously.
 * Every row reports clicks to SectionClickListener with the shared sections list and the row's
 * position at click time. Feed and bookmark counts change only the next bind, whereas setBadges
 * rebinds all rows.
 */
package com.prilavik.one.profile.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.mytemobile.R
import com.prilavik.one.profile.models.Badge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ProfileListAdapter(
    private val sections: ArrayList<String>,
    private val context: Context, private val clickListener: SectionClickListener, private var badges: List<Badge>?
) :
    RecyclerView.Adapter<ProfileListAdapter.ProfileViewHolder>() {

    private var feedCount = 0
    private var bookmarkCount = 0
    private var badgeCount = 0

    fun insertItem(pos: Int, item: String) {
        sections.add(pos, item)
        notifyItemInserted(pos)
    }

    /**
     * This is a linear scan of the section keys and returns true on the first exact "BADGES"
     * match.
     */
    fun hasBadges(): Boolean {
        for(sectionItem in sections.withIndex())
            if (sectionItem.value == "BADGES")
                return true
        return false
    }

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        // The position is read when the click happens, not when the row is bound, and clicks on
        // rows that are being removed or not yet laid out (NO_POSITION) are dropped.
        val sectionClickListener = View.OnClickListener {
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                clickListener.onSectionClick(sections, currentPosition)
            }
        }
        when (sections[position]) {
            "POINTS" -> {
                val text = "${context.getString(R.string.points_capitalized)}"
                holder.title.text = text
                holder.divider.visibility = View.GONE
            }
            "FEED" ->{
                val text = "${context.getString(R.string.my_feed)} (${feedCount})"
                holder.title.text = text
                holder.divider.visibility = View.GONE
            }
            "BOOKMARKS"->{
                val text = "${context.getString(R.string.bookmarks)} (${bookmarkCount})"
                holder.title.text = text
                holder.divider.visibility = View.GONE
            }
            "BADGES" -> {
                val text = "${context.getString(R.string.profile_section_badges)}"
                holder.divider.visibility = View.VISIBLE
                holder.container.setOnClickListener(sectionClickListener)
                badges?.let { list ->
                    badgeCount = list.size
                    holder.title.text = "$text (${badgeCount})"
                    // Old icons are removed first because recycled rows keep views added in
                    // earlier binds.
                    holder.container.removeAllViews()
                    list.forEach {
                        val imageView = ImageView(context)
                        // The view is added before its layout params are read, so they come from
                        // the container and can be cast to MarginLayoutParams.
                        holder.container.addView(imageView)
                        val marginRight = context.resources.getDimensionPixelOffset(R.dimen.badges_padding_sides)
                        val marginBottom = context.resources.getDimensionPixelOffset(R.dimen.badges_padding_bottom)
                        val imageHeight = context.resources.getDimensionPixelOffset(R.dimen.badges_size)
                        val params = imageView.layoutParams as ViewGroup.MarginLayoutParams
                        params.setMargins(0, 0, marginRight, marginBottom)
                        // Width and height use the same dimension, so every badge icon is square.
                        imageView.layoutParams.height = imageHeight
                        imageView.layoutParams.width = imageHeight
                        val url = it.ImageUrl
                        if (url != null) {
                            // Each load runs on the main dispatcher in GlobalScope and then sets
                            // the drawable on that ImageView. A badge without a URL keeps an empty
                            // icon.
                            GlobalScope.launch(Dispatchers.Main) {
                                val img = ImageLoader.loadImageForUrl(url, centerCrop = true)
                                imageView.setImageDrawable(img)
                            }
                        }

                    }
                } ?: run { holder.title.text = "$text (${badgeCount})" }

            }
        }
        holder.parentLayout.setOnClickListener(sectionClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.profile_list_view_item, parent, false)
        return ProfileViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    /**
     * Neither setter notifies the adapter, so the new count shows only after a later rebind such
     * as setBadges or insertItem.
     */
    fun setBookmarkCount(bookmarkCount: Int) {
        this.bookmarkCount = bookmarkCount
    }

    fun setFeedCount(feedCount: Int) {
        this.feedCount = feedCount
    }

    fun setBadges(badges: List<Badge>?) {
        this.badges = badges
        notifyDataSetChanged()
    }

    inner class ProfileViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        val title: TextView = itemView.findViewById<View>(R.id.title) as TextView
        val parentLayout: RelativeLayout = itemView.findViewById(R.id.parent_layout)
        val container: LinearLayout = itemView.findViewById(R.id.container)
        private var rootView: View = layout
        val divider: View = itemView.findViewById(R.id.thick_divider)
    }

}
