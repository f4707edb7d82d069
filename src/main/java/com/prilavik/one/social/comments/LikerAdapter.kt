/*
 * Feeds a list of likes into a RecyclerView, one row per liker with a circular avatar and, when
 * names are enabled, the user's name. submitLikers stores the list and either inserts the whole
 * range on first load or diffs the old list against the new one and dispatches the changes.
 * onBindViewHolder then reads from the stored list by position. When showNames is false,
 * getItemCount and both diff list sizes are capped at six, so only the first six likes are ever
 * bound. Tapping the avatar or the name records a profile tap and opens that user's profile.
 */
package com.prilavik.one.social.comments

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.PrilavikOne
import com.prilavik.one.binding.SocialLikerBinding
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.mytemobile.R
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.social.Like
import com.prilavik.one.tracking.SocialEventTracker
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.utils.StringUtils
import kotlin.math.min

/**
 * Adapter for users that like something.
 *
 * If [showNames] is false, names are not set, the divider is hidden and at most six likers
 * are shown. Otherwise, avatars and names are shown for all likers.
 *
 * @property context Context for getting resources when binding.
 * @property showNames If true, show the names of all likers.
 */
class LikerAdapter(
  val context: Context,
  private val showNames: Boolean
) :
  RecyclerView.Adapter<LikerViewHolder>() {

  /**
   * Replaced as a whole by submitLikers; a null submission leaves it unchanged.
   */
  private var likers: List<Like> = ArrayList()
  private var cache = SocialEventTracker()

  fun submitLikers(newLikers: List<Like>?) {
    if (newLikers != null) {
      // An empty current list takes the insert path and skips the diff. itemCount already applies
      // the six-item cap here.
      if (likers.isEmpty()) {
        likers = newLikers
        //Notify the whole range as new items
        notifyItemRangeInserted(0, itemCount)
      } else {
        //Create our diffCallback
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
          // These sizes must match getItemCount, or the dispatched updates would disagree with the
          // counts RecyclerView expects. With ten old and eight new likers and names hidden, both
          // sides report 6.
          override fun getNewListSize(): Int =
            if (showNames) newLikers.size else min(newLikers.size, 6)

          override fun getOldListSize(): Int =
            if (showNames) likers.size else min(likers.size, 6)

          override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return likers[oldItemPosition] == newLikers[newItemPosition]
          }

          // Likes with the same messageId count as the same row, so a changed field shows as a
          // change rather than a removal and an insertion.
          override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return likers[oldItemPosition].messageId == newLikers[newItemPosition].messageId
          }
        })
        //Set the liker list
        likers = newLikers
        //Dispatch the updates
        result.dispatchUpdatesTo(this)
      }
    }
  }

  override fun onBindViewHolder(holder: LikerViewHolder, position: Int) {
    val liker = likers[position]
    val user = liker.user

    // showNames is fixed for the adapter, so every row of one adapter takes the same branch.
    if (showNames) {
      // A userId of 0 or a missing name shows the unknown-user string.
      holder.binding.likerName.text = if (user.userId != 0L && user.userName != null) {
        user.userName
      } else {
        context.getString(
          R.string.creds_Unknown
        )
      }
    } else {
      holder.binding.divider.visibility = View.GONE
    }

    holder.binding.likerPicture.setOnClickListener {
      cache.trackProfileTap()
      AppUtils.openProfile(context, user.userId, ProfileType.USER)
    }

    holder.binding.likerName.setOnClickListener {
      cache.trackProfileTap()
      AppUtils.openProfile(context, user.userId, ProfileType.USER)
    }

    val r: Resources = PrilavikOne.context.resources
    // Initials of the first two words of the user name
    val avatarImageTitle = user.userName?.let {
      if (it.isEmpty()) {
        it
      } else {
        val builder = StringBuilder()
        Regex("\\s+").split(it, 0)
          .withIndex()
          .takeWhile { part -> part.index < 2 }
          .forEach { part ->
            if (part.value.isNotBlank()) {
              builder.append(part.value[0])
            }
          }
        builder.toString()
      }
    } ?: ""
    val bitmapDrawable = BitmapDrawable(r, (ImageUtils.createTextAvatar(avatarImageTitle)))
    // A zero userId or a missing picUrl passes an empty URL in place of the picture URL.
    ImageLoader.loadIntoViewWithOptions(
      holder.binding.likerPicture,
      if (user.userId != 0L && user.picUrl != null) user.picUrl else "",
      holder.binding.likerPicture,
      placeholder = bitmapDrawable,
      circleCrop = true
    )
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): LikerViewHolder {
    val binding = SocialLikerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return LikerViewHolder(binding)
  }

  override fun getItemCount(): Int {
    return if (showNames)
      likers.size
    else
      min(likers.size, 6)
  }
}
