/*
 * Shows the fingerprint enrollment prompt and passes the user's choice to the hosting activity.
 * The fingerprint image is tinted with AppState's primary color for as long as the view lives.
 * Skip shows a disabled toast and sends false through FragmentResultListener. Enable shows an
 * enabled toast and calls AuthenticateActivity's single-argument fragmentResult.
 */
package com.prilavik.one.auth.view.ui

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.showToast

class FingerprintRegistrationFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fingerprint_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with viewLifecycleOwner, so the tint stops updating once the view is destroyed;
        // null colors are ignored.
        AppState.getPrimaryColor().observe(viewLifecycleOwner, {
            it ?: return@observe
            requireView().findViewById<ImageView>(R.id.fingerprint_image).setColorFilter(it, PorterDuff.Mode.SRC_ATOP)
        })

        requireView().findViewById<Button>(R.id.button_skip).setOnClickListener {
            activity?.run {
                showToast(R.string.fingerprint_toast_disabled)
            }
            (activity as FragmentResultListener?)?.fragmentResult(this, false)
        }

        requireView().findViewById<LinearLayout>(R.id.button_enable).setOnClickListener {
            activity?.run {
                showToast(R.string.fingerprint_toast_enabled)
            }
            (activity as AuthenticateActivity?)?.fragmentResult(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
