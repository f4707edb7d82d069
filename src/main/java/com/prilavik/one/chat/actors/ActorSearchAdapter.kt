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
import com.prilavik.one.utils.StringUtils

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
        sortedList.g()
        newActors.forEach { newActor ->
            val existingActor = actors.find { it.actor.id == newActor.actor.id }
            if (existingActor != null) {
                // Known actors only take over the selection flags
                existingActor.isSelected = newActor.isSelected
                existingActor.isUserSelected = newActor.isUserSelected
            } else {
                actors.add(newActor)
                sortedList.a(newActor)
            }
        }
        sortedList.j()
    }

    private val sortedList: SortedList<SelectedChatActor> = SortedList(
        SelectedChatActor::class.java,
        object : SortedListAdapterCallback<SelectedChatActor>(this) {

            override fun a(position: Int, count: Int) {
                this@ActorSearchAdapter.n(position, count)
            }

            override fun b(position: Int, count: Int) {
                this@ActorSearchAdapter.k(position, count)
            }

            override fun c(position: Int, count: Int) {
                this@ActorSearchAdapter.m(position, count)
            }

            override fun e(
                oldItem: SelectedChatActor,
                newItem: SelectedChatActor
            ): Boolean {
                return oldItem.actor.name == newItem.actor.name
                        && oldItem.isSelected == newItem.isSelected
                        && oldItem.isUserSelected == newItem.isUserSelected
            }

            override fun f(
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
            val actor = sortedList.m(position)
            holder.binding.actor = actor
            holder.binding.setCallback(actorSelectedCallback)

            val res = PrilavikOne.getAppContext().resources
            // Initials of the first two words of the name
            val initials = actor.actor.name.orEmpty().split(Regex("\\s+")).take(2)
                .filter { StringUtils.hasText(it) }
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
                    imageView = holder.binding.actorIcon,
                    placeholderDrawable = drawable,
                    roundedCorners = true
                )
            }
            // Never set for the actor whose id equals UserData.userId. Set for others only while
            // the shared flag is true; a null flag counts as false.
            holder.binding.setSelected(
                actor.actor.id != UserData.userId && ChatStateHolder.booleanData.value == true
            )
            holder.binding.o()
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
                sortedList.h()
                @Suppress("UNCHECKED_CAST")
                val filteredActors = results.values as List<SelectedChatActor>?
                if (filteredActors != null) {
                    sortedList.c(filteredActors)
                }
                notifyDataSetChanged()
            }
        }
    }

    class ActorSearchViewHolder(val binding: ChatActorSelectBinding) :
        RecyclerView.ViewHolder(binding.root)
}
