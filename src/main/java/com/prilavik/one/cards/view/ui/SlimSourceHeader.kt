/*
 * Fills a compact header with a card's category label, actor name, avatar and timestamp, using
 * views from an inflated layout. bindCard takes the label from the card definition's header and
 * falls back to the card's own label, then resolves bindings in it. It makes the category and the
 * actor open ProfileActivity for a channel or a user, unless the hosting ProfileActivity already
 * shows that same profile.
 */
package com.prilavik.one.cards.view.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilavik.one.R
import com.prilavik.one.app.Card
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.view.ui.ProfileActivity
import com.prilavik.one.utils.StringUtils

/**
 * Compact card header showing the category, the actor and the timestamp.
 */
class SlimSourceHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Inflates the layout with this view as its parent, so findViewById on this header finds
        // the child views.
        inflate(context, com.prilavik.one.mytemobile.R.layout.card_header_slim, this)
    }

    fun bindCard(card: Card) {
        // A blank header label counts as absent, so it falls back to cardTypeLabel. If both are
        // null or blank, headerLabel is null.
        val headerLabel = card.definition.cardHeader?.cardTypeLabel
            ?.takeIf { it.isNotBlank() }
            ?: card.cardTypeLabel?.takeIf { it.isNotBlank() }

        if (headerLabel.isNullOrBlank()) {
            // INVISIBLE keeps the label's space in the layout, unlike the GONE used for a missing
            // actor.
            findViewById<TextView>(R.id.category).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.category).text = ""
        } else {
            findViewById<TextView>(R.id.category).visibility = View.VISIBLE
            // The separator is appended after binding resolution, so "News" becomes "News · ".
            findViewById<TextView>(R.id.category).text =
                card.definition.viewModel.resolveBindings(headerLabel) + " · "

            val channel = card.channel
            // Both the profile type and the id must match. A user profile with the same id as the
            // channel still allows the click.
            val isAlreadyInChannel = (context is ProfileActivity) &&
                (context as ProfileActivity).getProfileType() == ProfileType.CHANNEL &&
                (context as ProfileActivity).getProfileId() == channel?.id

            if (channel != null && !isAlreadyInChannel) {
                findViewById<TextView>(R.id.category).setOnClickListener {
                    val ctx = context
                    // The activity state is checked when the click happens, because the activity
                    // may be finishing by then.
                    if (ctx is Activity && !ctx.isFinishing && !ctx.isDestroyed) {
                        val intent = Intent(ctx, ProfileActivity::class.java).apply {
                            putExtra("com.prilavik.one.EXTRA_PROFILE_ID", channel.id)
                            putExtra("com.prilavik.one.EXTRA_PROFILE_TYPE", ProfileType.CHANNEL)
                        }
                        ctx.startActivity(intent)
                    }
                }
            } else {
                findViewById<TextView>(R.id.category).setOnClickListener(null)
                findViewById<TextView>(R.id.category).isClickable = false
            }
        }

        // Actor (optional)
        if (card.actorDisplayName.isNullOrBlank()) {
            findViewById<TextView>(R.id.actor_name).visibility = GONE
        } else {
            findViewById<TextView>(R.id.actor_name).visibility = VISIBLE
            findViewById<TextView>(R.id.actor_name).text = card.actorDisplayName

            val isAlreadyViewingActor = (context is ProfileActivity) &&
                (context as ProfileActivity).getProfileType() == ProfileType.USER &&
                (context as ProfileActivity).getProfileId() == card.actorOneUserId

            // An actorOneUserId of -1 disables the actor click.
            if (card.actorOneUserId != -1L && !isAlreadyViewingActor) {
                val onActorClick = OnClickListener {
                    val ctx = context
                    if (ctx is Activity && !ctx.isFinishing && !ctx.isDestroyed) {
                        val intent = Intent(ctx, ProfileActivity::class.java).apply {
                            putExtra("com.prilavik.one.EXTRA_PROFILE_ID", card.actorOneUserId)
                            putExtra("com.prilavik.one.EXTRA_PROFILE_TYPE", ProfileType.USER)
                        }
                        ctx.startActivity(intent)
                    }
                }
                findViewById<TextView>(R.id.actor_name).setOnClickListener(onActorClick)
                // The name and the avatar share one listener, so both open the same profile.
                findViewById<ImageView>(R.id.actor_image).setOnClickListener(onActorClick)
            } else {
                // Listeners and clickability are cleared on both views, so a header bound earlier
                // for a clickable actor does not keep opening that profile.
                findViewById<TextView>(R.id.actor_name).setOnClickListener(null)
                findViewById<TextView>(R.id.actor_name).isClickable = false
                findViewById<ImageView>(R.id.actor_image).setOnClickListener(null)
                findViewById<ImageView>(R.id.actor_image).isClickable = false
            }
        }

        findViewById<TextView>(R.id.timestamp).text = StringUtils.formatDate(card.cardDate, null)

        // The avatar is loaded whether or not the actor name is blank, and the name and picture
        // URL are both passed to the loader.
        ImageUtils.loadUserAvatar(
            findViewById<ImageView>(R.id.actor_image),
            card.actorDisplayName, card.actorPicUrl
        )

    }
}
