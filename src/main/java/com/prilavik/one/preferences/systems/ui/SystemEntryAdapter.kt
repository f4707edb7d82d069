/*
 * Shows backend systems in a RecyclerView list, with each row bound through a data-binding layout
 * that receives the system and the listener given to the constructor. Only updateItems changes the
 * held list: it clears it, bulk-inserts into it or diffs against it, and onBindViewHolder reads
 * that list by position. Each row's credential label depends on the shared SystemsDelegate hub
 * connection flag at the moment the row is bound.
 */
package com.prilavik.one.preferences.systems.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.app.BackendSystem
import com.prilavik.one.binding.PreferencesSystemEntryBinding
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.SystemsDelegate

class SystemEntryAdapter(private val listener: SystemSelectListener) :
    RecyclerView.Adapter<SystemEntryAdapter.SystemViewHolder>() {

  /**
   * Owned by this adapter; it is cleared or replaced only through updateItems.
   */
  private var items: MutableList<BackendSystem> = mutableListOf()

  override fun onBindViewHolder(holder: SystemViewHolder, position: Int) {
    val binding = holder.binding
    val bindingItem = items[position].let {
      binding.item = it
      binding.listener = listener
      binding.systemName.text = it.systemName

      // When the hub is unreachable, every row shows the same connection error whatever its
      // credential state; otherwise the state string picks the text and colour, and only a saved,
      // valid logon is shown in green.
      if(SystemsDelegate.connectedToHub) {
        when(it.credentialState) {
          "LogonSavedAndValid" -> {
            binding.credentialState.setText(R.string.creds_LogonSavedAndValid)
            binding.credentialState.setTextColor(Color.parseColor("#009933"))
          }
          "LogonSavedButInvalid" -> {
            binding.credentialState.setText(R.string.creds_LogonSavedButInvalid)
            binding.credentialState.setTextColor(Color.RED)
          }
          "NoLogonSaved" -> {
            binding.credentialState.setText(R.string.creds_NoLogonSaved)
            binding.credentialState.setTextColor(Color.RED)
          }
          "Unknown" -> {
            binding.credentialState.setText(R.string.creds_Unknown)
            binding.credentialState.setTextColor(Color.RED)
          }
        }
      }
      else {
        binding.credentialState.setText(R.string.error_connecting_to_hub)
        binding.credentialState.setTextColor(Color.RED)
      }

      binding
    }

    // Applies the binding variables set above right away, so the row is filled before RecyclerView
    // lays it out.
    bindingItem.executePendingBindings()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SystemViewHolder =
      PreferencesSystemEntryBinding.inflate(LayoutInflater.from(parent.context), parent, false).let {
        SystemViewHolder(it)
      }

  /**
   * A null list empties the adapter, a load into an empty adapter goes in with one range insert,
   * and later loads are diffed. Example: held [A, B] and new [B, C] give A removed and C inserted,
   * while B is matched by systemName and rebound only if it no longer equals the old B.
   */
  fun updateItems(newItems: List<BackendSystem>?) {
    when {
      newItems == null -> {
        items.clear()
        notifyDataSetChanged()
      }
      items.isEmpty() -> {
        items.addAll(newItems)
        notifyItemRangeInserted(0, newItems.size)
      }
      else -> DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            items[oldItemPosition].systemName == newItems[newItemPosition].systemName

        override fun getOldListSize() = items.size

        override fun getNewListSize() = newItems.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            newItems[newItemPosition] == items[oldItemPosition]
      }).also {
        // The diff is computed while items still holds the old list, because the callback reads
        // it; the list is swapped before dispatch so that rebinds read the new entries.
        items = newItems.toMutableList()
      }.run { dispatchUpdatesTo(this@SystemEntryAdapter) }
    }
  }

  override fun getItemCount() = items.size

  class SystemViewHolder(val binding: PreferencesSystemEntryBinding) : RecyclerView.ViewHolder(binding.root)
}
