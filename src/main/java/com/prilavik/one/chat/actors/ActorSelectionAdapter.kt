/*
 * Shows chat actors other than the current user in a RecyclerView, sorted by name and filterable
 * by name. Two collections work together: actors keeps every actor ever merged in, while
 * sortedList holds only the visible rows and sends every RecyclerView notification through its
 * callback. updateActors and deselectActor change the shared instances in actors, then tell
 * sortedList about them. The filter rebuilds sortedList from actors. Each bound row gets its
 * actor, the selection callback and an avatar that is loaded from the actor's image or drawn from
 * initials.
 */
package com.prilavik.one.chat.actors

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import com.prilavik.one.PrilavikOne
import com.prilavik.one.binding.ChatActorSelectionBinding
import com.prilavik.one.chat.model.SelectedChatActor
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils

internal class ActorSelectionAdapter(
    private val fragment: Fragment,
    private val actorSelectedCallback: ActorSelectedCallback
) : RecyclerView.Adapter<ActorSelectionAdapter.ActorViewHolder>(), Filterable {
    /**
     * Master list of merged actors, which never shrinks. The filter and deselectActor search here,
     * so actors hidden by the filter keep their state.
     */
    private var actors: MutableList<SelectedChatActor> = mutableListOf()

    /**
     * Merges a snapshot. The current user is dropped. Known actors, matched by id, keep their
     * existing instance and take the new selected and userSelected flags, and unknown ones are
     * added to both collections. A null list is ignored, and absent actors are not removed.
     */
    fun updateActors(list: List<SelectedChatActor>?) {
        if (list == null) {
            return
        }

        // Batching holds back the inserts and changes below and sends them to the adapter together
        // at endBatchedUpdates.
        sortedList.beginBatchedUpdates()

        list
            .filter { selectedActor -> selectedActor.actor.id != UserData.userId }
            .forEach { selectedActor ->
                val existing: SelectedChatActor? = actors.find { actor ->
                    actor.actor.id == selectedActor.actor.id
                }
                if (existing != null) {
                    existing.selected = selectedActor.selected
                    existing.userSelected = selectedActor.userSelected
                    // This is -1 when the active filter hides the actor; then only its flags
                    // change, and they show once the filter republishes.
                    val existingIndex: Int = sortedList.indexOf(existing)
                    if (existingIndex >= 0) {
                        sortedList.updateItemAt(existingIndex, existing)
                    }
                } else {
                    // New actors go into sortedList whether or not they match an active filter.
                    actors.add(selectedActor)
                    sortedList.add(selectedActor)
                }
            }

        sortedList.endBatchedUpdates()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActorViewHolder =
        ActorViewHolder(
            ChatActorSelectionBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun onBindViewHolder(holder: ActorViewHolder, position: Int) {
        val current = sortedList[position]

        holder.binding.actor = current
        holder.binding.actorSelectedCallback = actorSelectedCallback

        // If there is no image, create from name
        val res: Resources = PrilavikOne.instance.resources
        val name: String? = current.actor.name
        // Example: "Anna Maria Lopez" gives "AM"; " Bob" splits into "" and "Bob", the blank word
        // is skipped and the result is "B"; a null or empty name gives "".
        val initials: String = if (name == null) {
            ""
        } else if (name.isNotEmpty()) {
            // First letters of at most the first two words of the name
            val builder = StringBuilder()
            name.split(Regex("\\s+"))
                .withIndex()
                .takeWhile { it.index < 2 }
                .forEach { word ->
                    if (word.value.isNotBlank()) {
                        builder.append(word.value[0])
                    }
                }
            builder.toString()
        } else {
            name
        }
        val bitmap: Bitmap = ImageUtils.createTextAvatar(initials)
        val avatar = BitmapDrawable(res, bitmap)

        // Load image if url exists, else use textAvatar
        if (current.actor.image == null) {
            holder.binding.actorIcon.setImageDrawable(avatar)
        } else {
            // The initials avatar is also the error drawable, so a failed load falls back to it.
            ImageLoader.loadIntoFragment(
                fragment,
                current.actor.image,
                holder.binding.actorIcon,
                errorDrawable = avatar
            )
        }

        holder.binding.executePendingBindings()
    }

    /**
     * Clears selected for the actor with this id and refreshes its row if it is visible. An
     * unknown id changes nothing.
     */
    fun deselectActor(userId: Long) {
        sortedList.beginBatchedUpdates()

        val actor: SelectedChatActor? = actors.find { actor -> actor.actor.id == userId }
        actor?.selected = false

        val existingActorIndex: Int = actor?.let { sortedList.indexOf(it) } ?: -1
        if (existingActorIndex >= 0) {
            sortedList.updateItemAt(existingActorIndex, actor)
        }

        sortedList.endBatchedUpdates()
    }

    override fun getItemCount(): Int = sortedList.size()

    internal class ActorViewHolder(val binding: ChatActorSelectionBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getFilter(): Filter = object : Filter() {

        // An empty constraint restores every actor. Otherwise the name must contain the
        // constraint, ignoring case, so "ann" matches "Joanna".
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filteredList: MutableList<SelectedChatActor> = mutableListOf()
            if (constraint.isEmpty()) {
                filteredList.addAll(actors)
            } else {
                filteredList.addAll(actors.filter { chatActor ->
                    chatActor.actor.name.contains(
                        constraint, true
                    )
                })
            }

            val filterResults = FilterResults()
            filterResults.values = filteredList
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            sortedList.clear()
            @Suppress("UNCHECKED_CAST")
            (results.values as List<SelectedChatActor>?)?.let { sortedList.addAll(it) }
            notifyDataSetChanged()
        }
    }

    private val sortedList: SortedList<SelectedChatActor> = SortedList(
        SelectedChatActor::class.java,
        object : SortedListAdapterCallback<SelectedChatActor>(this) {
            // Identity is equality of SelectedChatActor objects, which holds for updates because
            // updateActors reuses the existing instances.
            override fun areItemsTheSame(item1: SelectedChatActor, item2: SelectedChatActor): Boolean =
                item1 == item2

            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            // Plain String compareTo is case-sensitive, so "Zoe" sorts before "adam".
            override fun compare(o1: SelectedChatActor, o2: SelectedChatActor): Int =
                o1.actor.name.compareTo(o2.actor.name)

            // Only the name and the two selection flags count as content.
            override fun areContentsTheSame(
                oldItem: SelectedChatActor,
                newItem: SelectedChatActor
            ): Boolean =
                oldItem.actor.name == newItem.actor.name
                        && oldItem.selected == newItem.selected
                        && oldItem.userSelected == newItem.userSelected

        }
    )
}
