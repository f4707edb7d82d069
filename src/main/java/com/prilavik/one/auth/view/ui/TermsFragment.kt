package com.prilavik.one.auth.view.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.auth.viewmodels.TermsViewModel
import com.prilavik.one.binding.TermsBinding
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import java.nio.charset.StandardCharsets

/**
 * Simple [androidx.fragment.app.Fragment] that displays terms and conditions.
 * Reports the outcome of user interaction to its activity through
 * [FragmentResultListener].
 */
class TermsFragment : BaseFragment() {

    private lateinit var binding: TermsBinding
    private var isFullAuth: Boolean = false
    /**
     * Built on first access, which is in onViewCreated. The callback reads isFullAuth when it
     * fires and reports code 1 for full auth, 0 otherwise. A non-null activity that does not
     * implement FragmentResultListener throws here.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this, TermsViewModel.ViewModelFactory({
                (activity as FragmentResultListener?)?.fragmentResult(this, true, if (isFullAuth) 1 else 0)
            })
        ).get(
            TermsViewModel::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // A missing key leaves the flag false.
            isFullAuth = arguments?.getBoolean(ARG_IS_FULL_AUTH) ?: false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fragment manager attaches the returned view, so it is not attached to container
        // here.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_terms, container, false)
        // Needed so LiveData bound in the layout updates the views.
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.acceptListener = View.OnClickListener {
            viewModel.acceptTerms()
        }

        binding.declineListener = View.OnClickListener {
            (activity as FragmentResultListener?)?.fragmentResult(this, false)
        }

        binding.closeListener = View.OnClickListener {
            viewModel.finish()
        }
        context?.let {
            val closeIcon = ContextCompat.getDrawable(it, R.drawable.sign_out)
            binding.screenHeader.setCloseListener(closeIcon, View.OnClickListener {
                (activity as FragmentResultListener?)?.fragmentResult(this, false)
            })
        }
        binding.termsListener = ConsentHolder()
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            val isLoading = it == true
            binding.accepted = isLoading
            if (isLoading) binding.url = getString(R.string.terms_loading_text)

        })
        viewModel.accepting.observe(viewLifecycleOwner, Observer {
            val isAccepting = it == true
            binding.accepted = isAccepting
            if (isAccepting) binding.url = getString(R.string.terms_accepting_text)
        })
        binding.terms = viewModel
        viewModel.terms.observe(viewLifecycleOwner, Observer { result ->
            if (result == null) return@Observer
            binding.title =
                    if (result.Title.isNullOrBlank()) getString(R.string.consent__title) else result.Title
            val htmlContent = result.Content
            // With the base64 encoding, '#' and '%' in the raw HTML are not read as URL syntax by
            // the WebView.
            val encoded = Base64.encodeToString(
                htmlContent?.toByteArray(StandardCharsets.UTF_8),
                Base64.NO_PADDING
            )
            try {
                binding.contentLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                binding.webView.loadData(
                    encoded,
                    "text/html; charset=utf-8",
                    "base64"
                )
            } catch (exc: Exception) {
                AppLogger.logInfo(
                    "There was an error converting Terms of Use HTML.\n$htmlContent",
                    exc,
                    "TermsFragment"
                )
            }
            // Accept stays hidden until the layout listener finds nothing left to scroll, or
            // ConsentHolder reports a check.
            binding.enabled = false
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { hasError ->
            binding.loading = hasError == true
        })
        // Null values are skipped; any other value tints the retry button.
        viewModel.termsVersion.observe(viewLifecycleOwner, Observer { color ->
            if (color == null) return@Observer
            ImageViewCompat.setImageTintList(
                view.findViewById<ImageButton>(com.prilavik.one.R.id.retry_button),
                ColorStateList.valueOf(color)
            )
        })
        // Runs after every layout pass, including when the web content grows. Scroll resets to the
        // top, and accept is enabled only if nothing remains below.
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            // discard any scroll state
            binding.root.findViewById<ScrollView>(com.prilavik.one.R.id.scrollview).scrollTo(0, 0)
            // if we *can* scroll vertically, we do not need to show accept button
            binding.enabled = !binding.root.findViewById<ScrollView>(
                com.prilavik.one.R.id.scrollview
            ).canScrollVertically(1)
        }
    }

    inner class ConsentHolder {
        /**
         * Only ever enables accept, never disables it; a check is ignored while binding.accepted
         * is true.
         */
        val listener = { isChecked: Boolean ->
            //Accepted, dont enable, already enabled
            if (!binding.accepted && isChecked) {
                binding.enabled = true
            }
        }
    }

    companion object {
        /**
         * The flag goes into arguments so it is still readable in onCreate when the fragment is
         * recreated.
         */
        fun newInstance(isFullAuth: Boolean): TermsFragment {
            val fragment = TermsFragment()
            val args = Bundle()
            args.putBoolean(ARG_IS_FULL_AUTH, isFullAuth)
            fragment.arguments = args
            return fragment
        }

        private const val ARG_IS_FULL_AUTH = "com.prilavik.one.ARG_IS_FULL_AUTH"
    }
}
