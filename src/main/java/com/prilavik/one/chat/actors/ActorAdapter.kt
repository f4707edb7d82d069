package com.prilavik.one.chat.actors

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.prilavik.one.PrilavikOne
import com.prilavik.one.binding.ChatActorWithNameBinding
import com.prilavik.one.chat.model.SelectedChatActor
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils

/**
 * Every row shares one click listener, which tells actors apart by the id stored in the row's tag.
 */
class ActorAdapter(
    private val fragment: Fragment,
    private val actorSelectedCallback: View.OnClickListener
) : RecyclerView.Adapter<ActorAdapter.ActorViewHolder>() {
    /**
     * Reassigned after a diff, never mutated during one, so the diff callback sees the old rows.
     */
    private var actors = mutableListOf<SelectedChatActor>()

    override fun onBindViewHolder(holder: ActorViewHolder, position: Int) {
        holder.binding.run {
            val actor = actors[position]
            holder.binding.actor = actor

            val res = PrilavikOne.appContext.resources
            // Initials of the first two words of the name
            val initials = actor.actor.name.orEmpty().split(Regex("\\s+")).take(2)
                .filter { it.isNotBlank() }
                .joinToString("") { it.take(1) }
            // "Ann Lee" gives "AL"; a null name gives no letters.
            val drawable = BitmapDrawable(res, ImageUtils.createTextAvatar(initials))
            val url = actor.actor.image
            // Only a null URL skips loading; an empty one is still handed to the loader.
            if (url == null) {
                holder.binding.actorIcon.setImageDrawable(drawable)
            } else {
                ImageLoader.loadIntoFragment(
                    fragment = fragment,
                    url = url,
                    target = holder.binding.actorIcon,
                    placeholder = drawable,
                    circleCrop = true
                )
            }
            // Must be set on every bind, because recycled rows would otherwise report a previous
            // actor's id.
            holder.binding.root.tag = holder.binding.actor?.actor?.id
            holder.binding.root.setOnClickListener(actorSelectedCallback)
            holder.binding.executePendingBindings()
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ActorViewHolder {
        val binding = ChatActorWithNameBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ActorViewHolder(binding)
    }

    /**
     * Null clears every row. An empty list is filled directly with no diff.
     */
    fun updateActors(newActors: List<SelectedChatActor>?) {
        if (newActors == null) {
            actors.clear()
            notifyDataSetChanged()
        } else if (actors.isEmpty()) {
            actors.addAll(newActors)
            notifyItemRangeInserted(0, newActors.size)
        } else {
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    return newActors[newItemPosition] == actors[oldItemPosition]
                }

                override fun areItemsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    return actors[oldItemPosition].actor.id == newActors[newItemPosition].actor.id
                }

                override fun getNewListSize(): Int {
                    return newActors.size
                }

                override fun getOldListSize(): Int {
                    return actors.size
                }
            })
            // Swap only after calculateDiff has read the old list, and before dispatch.
            actors = newActors.toMutableList()
            diff.dispatchUpdatesTo(this)
        }
    }

    override fun getItemCount(): Int {
        return actors.size
    }

    class ActorViewHolder(val binding: ChatActorWithNameBinding) :
        RecyclerView.ViewHolder(binding.root)
}
