package com.prilavik.one.social.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.binding.FragmentSocialLikersBinding
import com.prilavik.one.social.comments.LikerAdapter

/**
 * Shows the given likers adapter in a vertical list. The action button navigates back. One that
 * the system rebuilds, after a rotation, has no adapter and shows an empty list.
 */
class LikersFragment(private val likesAdapter: LikerAdapter? = null) : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentSocialLikersBinding.inflate(inflater, container, false)

        with(binding.likersDetailedList) {
            layoutManager = LinearLayoutManager(this@LikersFragment.requireContext(), RecyclerView.VERTICAL, false)
            adapter = likesAdapter
        }

        binding.actionButton.setOnClickListener {
            // activity is null once the fragment is detached, and then the click does nothing.
            this@LikersFragment.activity?.onBackPressed()
        }

        return binding.root
    }
}
