/*
 * Lists the backend systems held by an activity-scoped PreferencesViewModel and opens the
 * credentials screen for the one the user taps. The adapter is created lazily with the selection
 * listener and attached to the RecyclerView in onCreateView. The observer registered in
 * onActivityCreated then feeds it each new systems list. Tapping a system replaces this screen
 * with a BackendSystemsCredentialsFragment for that system.
 */
package com.prilavik.one.preferences.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.app.BackendSystem
import com.prilavik.one.binding.ScreenListBinding
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.mytemobile.R
import com.prilavik.one.preferences.systems.ui.SystemEntryAdapter
import com.prilavik.one.preferences.systems.ui.SystemSelectListener
import com.prilavik.one.preferences.viewmodels.PreferencesViewModel

class BackendSystemsFragment : BaseFragment() {

    private lateinit var binding: ScreenListBinding
    private lateinit var viewModel: PreferencesViewModel

    /**
     * Runs only when the activity reports being online; taps made while offline do nothing. The
     * system is passed under the "system" key that the credentials fragment reads in onCreate.
     */
    private val listener = object: SystemSelectListener {
       override fun onSystemSelected(backendSystem: BackendSystem) {
            val activity: BaseActivity = this@BackendSystemsFragment.activity as BaseActivity
            if (activity.isOnline()) {
                val fragment: Fragment = BackendSystemsCredentialsFragment()
                val args = Bundle()
                args.putParcelable("system", backendSystem)
                fragment.arguments = args
                val fm: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
                // The four animations cover enter, exit, pop-enter and pop-exit, so going back
                // slides in the opposite direction.
                fm.setCustomAnimations(
                    R.anim.activity_slide_in_from_right,
                    R.anim.activity_slide_out_to_left,
                    R.anim.activity_slide_in_from_left,
                    R.anim.activity_slide_out_to_right
                )
                fm.replace(R.id.preferences_activity_container, fragment)
                // Adding the transaction to the back stack lets the credentials screen's
                // popBackStack return to this list.
                fm.addToBackStack(null)
                fm.commit()
            }
        }
    }

    /**
     * Created on first use, and kept for the fragment's lifetime, so the RecyclerView and the
     * observer work with the same instance.
     */
    private val adapter: SystemEntryAdapter by lazy { SystemEntryAdapter(listener) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = this.activity as AppCompatActivity
        // Getting the view model from the activity's provider shares one instance with any other
        // caller scoped to that activity.
        viewModel = ViewModelProvider(activity).get(PreferencesViewModel::class.java)
        // Observing with viewLifecycleOwner stops updates once this fragment's view is destroyed.
        viewModel.systems.observe(viewLifecycleOwner, object : Observer<List<BackendSystem>> {
            override fun onChanged(backendSystems: List<BackendSystem>) {
                adapter.updateItems(backendSystems)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_backend_systems, container, false
            )

        val recyclerView = binding.recyclerView
        recyclerView.adapter = adapter

        return binding.root
    }
}
