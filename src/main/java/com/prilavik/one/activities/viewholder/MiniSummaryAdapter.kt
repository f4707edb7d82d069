/*
 * Outer RecyclerView adapter with one row per card stream. setCards turns a map keyed by (type,
 * label) into LiveData-wrapped lists. Rows of type "Featured" use FeaturedStreamViewHolder and all
 * others use ActivitiesViewHolder, and binding sets the label and hands the holder its LiveData.
 */
package com.prilavik.one.activities.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.app.Card
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.mytemobile.R

class MiniSummaryAdapter(
    private val context: BaseActivity,
    private val fragment: Fragment)
    : RecyclerView.Adapter<BaseCardViewHolder>() {
    private data class StreamData(
        val categoryLabel: String?,
        val categoryType: String?,
        val cards: LiveData<List<Card>>
    )

    private val inflater = LayoutInflater.from(context)
    private var streams: List<StreamData> = listOf()

    override fun onBindViewHolder(holder: BaseCardViewHolder, position: Int) {
        val stream = streams[position]
        holder.labelView.text = stream.categoryLabel
        holder.observeCards(stream.cards)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCardViewHolder {
        // View type 1 comes only from getItemViewType for a "Featured" stream, and 0 is used for
        // every other type.
        return if (viewType == 0) {
            val v = inflater.inflate(R.layout.mini_summary_stream_item, parent, false) as ViewGroup
            ActivitiesViewHolder(context, v, fragment, false)
        }
        else {
            val v = inflater.inflate(R.layout.mini_summary_featured_stream_item, parent, false) as ViewGroup
            FeaturedStreamViewHolder(context, v, fragment)
        }
    }

    /**
     * Rows follow the map's iteration order. The label's {EmployerName} placeholder becomes
     * companyDisplayName, else name, else an empty string, and a null label stays null.
     */
    fun setCards(cards: Map<Pair<String, String?>, List<Card>>) {
        streams = cards.map { (key, list) ->
            val type = key.first
            val label = key.second
            StreamData(
                label?.replace("{EmployerName}", UserData.companyDisplayName?:UserData.name?:""),
                type,
                MutableLiveData(list)
            )
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = streams.size
    /**
     * The match is exact and case-sensitive, so "featured" gives type 0.
     */
    override fun getItemViewType(position: Int) = if (streams[position].categoryType == "Featured") 1 else 0
}
