package com.prilavik.one.chat.actors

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
import com.prilavik.one.binding.ChatActorSelectBinding
import com.prilavik.one.chat.model.SelectedChatActor
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.chat.dataaccess.ChatStateHolder
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils

/**
 * actors keeps every actor merged so far; sortedList holds the rows shown, ordered by name.
 */
class ActorSearchAdapter(
    private val fragment: Fragment,
    private val actorSelectedCallback: ActorSelectedCallback
) :
    RecyclerView.Adapter<ActorSearchAdapter.ActorSearchViewHolder>(), Filterable {
    /**
     * Filtering reads this full set. Entries are added here, never removed.
     */
    private var actors = mutableListOf<SelectedChatActor>()

    /**
     * Null input is ignored. An actor whose id is already known only takes over its selection
     * flags and is not added again, so ids stay unique. A second copy of the same id in one batch
     * updates the first.
     */
    fun mergeActors(newActors: List<SelectedChatActor>?) {
        if (newActors == null) return
        sortedList.beginBatchedUpdates()
        newActors.forEach { newActor ->
            val existingActor = actors.find { it.actor.id == newActor.actor.id }
            if (existingActor != null) {
                // Known actors only take over the selection flags
                existingActor.selected = newActor.selected
                existingActor.userSelected = newActor.userSelected
            } else {
                actors.add(newActor)
                sortedList.add(newActor)
            }
        }
        sortedList.endBatchedUpdates()
    }

    private val sortedList: SortedList<SelectedChatActor> = SortedList(
        SelectedChatActor::class.java,
        object : SortedListAdapterCallback<SelectedChatActor>(this) {

            override fun onRemoved(position: Int, count: Int) {
                this@ActorSearchAdapter.notifyItemRangeRemoved(position, count)
            }

            override fun onChanged(position: Int, count: Int) {
                this@ActorSearchAdapter.notifyItemRangeChanged(position, count)
            }

            override fun onInserted(position: Int, count: Int) {
                this@ActorSearchAdapter.notifyItemRangeInserted(position, count)
            }

            override fun areContentsTheSame(
                oldItem: SelectedChatActor,
                newItem: SelectedChatActor
            ): Boolean {
                return oldItem.actor.name == newItem.actor.name
                        && oldItem.selected == newItem.selected
                        && oldItem.userSelected == newItem.userSelected
            }

            override fun areItemsTheSame(
                item1: SelectedChatActor,
                item2: SelectedChatActor
            ): Boolean {
                return item1 == item2
            }

            override fun compare(
                item1: SelectedChatActor,
                item2: SelectedChatActor
            ): Int {
                // Case-sensitive order, so "Zoe" sorts before "adam".
                return item1.actor.name.compareTo(item2.actor.name, ignoreCase = false)
            }
        })

    override fun onBindViewHolder(
        holder: ActorSearchViewHolder,
        position: Int
    ) {
        holder.binding.run {
            val actor = sortedList.get(position)
            holder.binding.actor = actor
            holder.binding.setCallback(actorSelectedCallback)

            val res = PrilavikOne.appContext.resources
            // Initials of the first two words of the name
            val initials = actor.actor.name.orEmpty().split(Regex("\\s+")).take(2)
                .filter { it.isNotBlank() }
                .joinToString("") { it.take(1) }
            val drawable =
                BitmapDrawable(res, ImageUtils.createTextAvatar(initials))
            val url = actor.actor.image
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
            // Never set for the actor whose id equals UserData.userId. Set for others only while
            // the shared flag is true; a null flag counts as false.
            holder.binding.setSelected(
                actor.actor.id != UserData.userId && ChatStateHolder.booleanData.value == true
            )
            holder.binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ActorSearchViewHolder {
        val binding = ChatActorSelectBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ActorSearchViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return sortedList.size()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this off the main thread, so it only builds a new list. The shown rows
             * change in publishResults.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filteredActors = mutableListOf<SelectedChatActor>()

                // An empty query returns every actor. Otherwise a name matches if it contains the
                // query anywhere, ignoring case.
                if (constraint.isEmpty()) {
                    filteredActors.addAll(actors)
                } else {
                    val filterPattern = constraint
                    filteredActors.addAll(actors.filter {
                        it.actor.name.contains(
                            filterPattern,
                            ignoreCase = true
                        )
                    })
                }

                val filterResults = FilterResults()
                filterResults.values = filteredActors

                return filterResults
            }

            override fun publishResults(
                constraint: CharSequence,
                results: FilterResults
            ) {
                sortedList.clear()
                @Suppress("UNCHECKED_CAST")
                val filteredActors = results.values as List<SelectedChatActor>?
                if (filteredActors != null) {
                    sortedList.addAll(filteredActors)
                }
                notifyDataSetChanged()
            }
        }
    }

    class ActorSearchViewHolder(val binding: ChatActorSelectBinding) :
        RecyclerView.ViewHolder(binding.root)
}
