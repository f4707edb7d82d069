/*
 * Shows one profile for the current user, another user or a channel, chosen by the id and type
 * passed to newInstance. onCreateView must run first: it reads the arguments and obtains the three
 * activity-scoped view models that every later step reads, coroutineContext included.
 * onViewCreated then binds view model LiveData to the views and picks a layout: a section list
 * with points, feed, bookmarks and optional badges for one's own profile, or a card feed
 * otherwise. Banner loads feed a luminance check that picks light or dark nav icons, and the
 * Handlers inner class serves the layout's clicks.
 */
package com.prilavik.one.profile.view.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.beust.klaxon.Klaxon

import com.prilavik.one.R
import com.prilavik.one.binding.ProfileBaseBinding
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.chat.dataaccess.ChatService
import com.prilavik.one.chat.model.Conversation
import com.prilavik.one.chat.view.ui.ConversationActivity
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.common.imagepicker.CanRequestImages
import com.prilavik.one.common.imagepicker.ProgressIndicator
import com.prilavik.one.common.network.ArrayResult
import com.prilavik.one.common.network.RemoteApi
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.PrilavikOne
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.http.injectCookies
import com.prilavik.one.http.openUri
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.microapp.view.ui.MicroAppActivity
import com.prilavik.one.preferences.view.ui.PreferencesActivity
import com.prilavik.one.profile.adapters.ProfileListAdapter
import com.prilavik.one.profile.adapters.SectionClickListener
import com.prilavik.one.profile.models.Badge
import com.prilavik.one.profile.models.PictureType
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.viewmodels.ProfileBookmarksViewModel
import com.prilavik.one.profile.viewmodels.ProfileFeedViewModel
import com.prilavik.one.profile.viewmodels.ProfileViewModel
import com.prilavik.one.text.SelectableLinkMovementMethod
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.utils.CardStreamBinder
import com.prilavik.one.utils.showToast

import java.io.StringReader
import java.text.NumberFormat
import java.util.Locale

import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import org.json.JSONObject

/**
 * The launch calls made directly on this fragment run on coroutineContext, which is the profile
 * view model's ioScope.
 */
class ProfileFragment : BaseFragment(), CanRequestImages, ProgressIndicator, CardStreamBinder {
    
    /**
     * Activity-scoped, so it outlives view recreation and is shared with other fragments in the
     * same activity; it is assigned in onCreateView, and reading it before then throws.
     */
    private lateinit var viewModel: ProfileViewModel
    
    private lateinit var feedViewModel: ProfileFeedViewModel
    
    /**
     * Always built for ProfileType.USER, whatever the type of the profile being shown.
     */
    private lateinit var bookmarksViewModel: ProfileBookmarksViewModel
    
    /**
     * The last upload state passed to setProgressVisible, kept so repeated values are skipped.
     */
    private var loading = false
    
    /**
     * Starts card detail screens through the host activity, so their results arrive in the
     * activity's onActivityResult, not in this fragment's.
     */
    private val cardDetailStarter = object : BaseSummaryCard.CardStarter() {
        override fun startActivityForResult(intent: Intent, requestCode: Int) {
            activity?.startActivityForResult(intent, requestCode)
        }
    }
    
    /**
     * Picks an action from the section name at the tapped position, so position must index the
     * same list the rows were built from; names not listed here do nothing.
     */
    private val streamClickListener = object : SectionClickListener {
        override fun onSectionClick(sectionList: ArrayList<String>, position: Int) {
            when (sectionList[position]) {
                "POINTS" -> {
                    openRewardsPage()
                }
                "FEED" -> viewModel.bannerBusy.value = true
                "BOOKMARKS" -> viewModel.pictureBusy.value = true
                "BADGES" -> {
                    val intent = Intent(activity, MicroAppActivity::class.java)
                    // The routing id tells MicroAppActivity which app to open; because the
                    // activity starts it, the result goes to the activity under
                    // PROFILE_PAGE_REQUEST.
                    intent.putExtra("com.prilavik.one.MicroAppActivity.EXTRA_ROUTING_ID", BADGES_ROUTING_ID)
                    activity?.startActivityForResult(intent, PROFILE_PAGE_REQUEST)
                    AppLogger.logInfo("App with routing Id '$BADGES_ROUTING_ID' tapped on.")
                }
            }
        }
    }
    
    /**
     * Emitting on this triggers the observer in onViewCreated, which re-tints the nav icons from
     * the banner's current bitmap.
     */
    private val bannerDrawable = MutableLiveData<Drawable>()
    
    /**
     * Loads the banner and then tints the nav icons to match it. The callback's useBitmap flag
     * picks the source: the loaded bitmap, or the solid ColorDrawable the banner holds when there
     * is no image, which is only used once a primary color is known.
     */
    private fun loadBanner(url: String?) {
        val banner = requireView().findViewById<ImageFilterView>(R.id.banner)
        loadBanner(this, banner, url, viewModel.primaryColor.value) {
                useBitmap, drawable ->
            if (useBitmap) {
                (drawable as? BitmapDrawable)?.let { tintNavIcons(it.bitmap) }
            } else {
                val imageView = requireView().findViewById<ImageFilterView>(R.id.banner)
                val viewDrawable = imageView.drawable as? ColorDrawable
                if (viewDrawable != null && viewModel.primaryColor.value != null ) {
                    // A 2x2 bitmap is enough: the solid color fills all 4 pixels, so tintNavIcons
                    // averages exactly that one color.
                    val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    viewDrawable.setBounds(0, 0, canvas.width, canvas.height)
                    viewDrawable.draw(canvas)
                    tintNavIcons(bitmap)
                }
            }
        }
    }
    
    /**
     * Uses light icons on a dark banner and dark icons on a light one. A null bitmap counts as
     * light, so the dark icons are set.
     */
    private fun tintNavIcons(bitmap: Bitmap?) {
        
        var dark = false
        
        if (bitmap != null) {
            var r: Double
            var g: Double
            var b: Double
            var l = 0.0
            val width = bitmap.width
            val height = bitmap.height
            val area = width * height
            val pixels = IntArray(area)
            // Fills one Int per pixel, row by row, with a stride of width.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

            // Calculate a perceived luminance value for each pixel color.
            for (i in 0 until area) {
                r = Color.red(pixels[i]) * 0.299
                g = Color.green(pixels[i]) * 0.587
                b = Color.blue(pixels[i]) * 0.114

                l += r + g + b
            }

            // Average perceived brightness, scaled to 0..1
            if (l / area / 0xff < 0.35) {
                dark = true
            }
        }
        
        // Because of the view? lookups, the icons are left unchanged when the fragment has no
        // view.
        val backButton = view?.findViewById<ImageButton>(R.id.back_button)
        val editButton = view?.findViewById<ImageButton>(R.id.edit)
        val menuButton = view?.findViewById<ImageButton>(R.id.settings)
    
        if (!dark) {
            backButton?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_chevronleftdarkicon, null))
            editButton?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_editdarkicon, null))
            menuButton?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_settingsdarkicon, null))
        } else {
            backButton?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_chevronleftlighticon, null))
            editButton?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_editlighticon, null))
            menuButton?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_settingslighticon, null))
        }
    }
    
    /**
     * Subscribed gives a filled look: the current background is tinted with the color and the text
     * is white. Otherwise a white outlined background and text in the color are used. A null
     * subscribed counts as not subscribed, and with no context or no color the button is left
     * unchanged.
     */
    private fun styleSubscribeButton(button: Button, subscribed: Boolean?, color: Int?) {
        val context = context ?: return
        if (color == null) return
        if (subscribed == true) {
            // SRC_ATOP paints the color only over the background's opaque pixels, so the
            // background keeps its shape.
            button.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            button.setTextColor(Color.WHITE)
            TextViewCompat.setTextAppearance(button, R.style.TextAppearance_Prilavik_Bold)
        } else {
            button.background = createButtonBackground(context, color)
            button.setTextColor(color)
            button.setCompoundDrawablesRelative(null, null, null, null)
            TextViewCompat.setTextAppearance(button, R.style.TextAppearance_Prilavik_ActionableText)
        }
    }

    /**
     * Shows the count with locale grouping and singular or plural wording. points may hold only
     * digits and commas: "1,234" becomes 1234, then "1,234" in an English locale or "1.234" in a
     * German one. Any other character, or a value beyond Int range, makes toInt throw
     * NumberFormatException. An empty string or a null view shows nothing.
     */
    private fun showPoints(view: TextView?, points: String) {
        val context = context ?: return
        if (points == "") return
        if (view != null) {
            val pointsInt = points.replace(",", "").toInt()
            val formattedInt = NumberFormat.getNumberInstance(Locale.getDefault()).apply {
                isGroupingUsed = true
            }.format(pointsInt)

            // Only exactly "1" once commas are removed takes the singular string; "0" and "01"
            // take the plural.
            val pointText = if (points.replace(",", "") == "1") {
                context.getString(R.string.point)
            } else {
                context.getString(R.string.points)
            }
            view.text = formattedInt + " " + pointText
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the rewards path under https on the employer domain. With no domain or no activity, an
     * error alert is shown instead, and its cancel action does nothing.
     */
    private fun openRewardsPage() {
        val employerDomain = viewModel.employerDomain.value
        if (employerDomain != null && activity != null) {
            val rewardsUri = Uri.parse(String.format("https://%s/rewards/browser-rewards", employerDomain))
            // Runs on coroutineContext, the view model's ioScope. Cookies for the domain are
            // injected first, so they are in place when openUri loads the page.
            launch {
                injectCookies(PrilavikOne.appContext, "https://" + employerDomain)
                // The activity is read again because it may have become null while the cookies
                // were being injected.
                activity?.let { openUri(it, rewardsUri, true) }
            }
        } else {
            MessageQueue.showAlertRes(
                    R.string.error_text,
                    R.string.profile_error_message,
                    action2TitleResId = R.string.cancel_text,
                    action2 = NoOpAction)
        }
    }
    
    private fun parseBadges(json: String): List<Badge> {
        // The !! throws NullPointerException if Klaxon returns null instead of a list.
        return Klaxon().parseArray<Badge>(StringReader(json))!!
    }
    
    private fun showProfileButtons() {
        // Not the current user's profile: reset the buttons' padding and show them.
        view?.findViewById<RelativeLayout>(R.id.other_user_profile_buttons)?.setPadding(0, 15, 0, 15)
        view?.findViewById<ImageView>(R.id.chat_button)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.email_button)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.phone_button)?.visibility = View.VISIBLE
    }
    
    /**
     * Builds a white rounded background with a corner radius of 5dp and a 1dp outline in the given
     * color, wrapped in a ripple that uses the theme's colorControlHighlight.
     */
    private fun createButtonBackground(context: Context, color: Int): Drawable {
        val dr = GradientDrawable()
        dr.cornerRadius = ImageUtils.dpToPx(5).toFloat()
        dr.setStroke(ImageUtils.dpToPx(1), color)
        dr.setColor(Color.WHITE)

        // Wrap in a rippleDrawable
        val normalHighlightAttr = intArrayOf(android.R.attr.colorControlHighlight)
        val ta = context.obtainStyledAttributes(normalHighlightAttr)
        // The TypedArray must be recycled once the resource id is read, which is done after the
        // ripple is built.
        val id = ta.getResourceId(0, 0)
        val rd = RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(context, id)), dr, null)
        ta.recycle()
        return rd
    }

    
    /**
     * Builds the own-profile layout: a list of sections instead of a card feed. The rows are
     * POINTS (only when points are enabled), FEED and BOOKMARKS. BADGES may later be put at index
     * 0, which gives BADGES, POINTS, FEED, BOOKMARKS.
     */
    private fun setupListView() {
        val menuItems = ArrayList<String>()
        
        if (AppState.getEnablePoints().value == true) menuItems.add("POINTS")
        menuItems.add("FEED")
        menuItems.add("BOOKMARKS")
        
        val parent = requireView().findViewById<FrameLayout>(R.id.cards_content)
        // Inflated without attaching so the layout params come from parent, then added explicitly;
        // list_stream can only be found after this addView.
        val view = layoutInflater.inflate(R.layout.profile_list_stream,
                parent,
                false)
        parent.addView(view)
        
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list_stream)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val adapter = ProfileListAdapter(menuItems, recyclerView.context, streamClickListener, null)
        recyclerView.adapter = adapter

        // Rows are split by vertical dividers that use profile_list_divider when that drawable
        // exists, and the default divider otherwise.
        val itemDecorator = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        val dr = ContextCompat.getDrawable(recyclerView.context, R.drawable.profile_list_divider)
        if (dr != null) itemDecorator.setDrawable(dr)
        recyclerView.addItemDecoration(itemDecorator)

        // isSaving becomes true when the badges route is verified. The ViewModel is activity-scoped,
        // so a recreated view can get true immediately, which adds the section and fetches badges
        // again.
        viewModel.isSaving.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                // hasBadges keeps the section from being inserted twice when isSaving reports true
                // again, though the badges are fetched again each time.
                if ( adapter != null && adapter?.hasBadges() == false ) {
                    adapter?.insertItem(0, "BADGES")
                    adapter.notifyDataSetChanged()
                }
                viewModel.uiScope.launch {
                    getBadges()
                }
            }
        })

        // These three observers keep the adapter's badge list, feed count and bookmark count
        // current; if the bookmark cards LiveData is null, no bookmark count ever arrives.
        viewModel.badges.observe(viewLifecycleOwner, BadgeListObserver(adapter))
        feedViewModel.cards.observe(viewLifecycleOwner, FeedCountObserver(adapter))
        bookmarksViewModel.cards?.observe(viewLifecycleOwner, BookmarkCountObserver(adapter))
    }
    
    /**
     * Builds the card-feed layout used for other users and channels: the stream view, then the
     * empty-state layout, both bound to the feed view model's cards and loading flag. Returns
     * without changes when there is no activity.
     */
    private fun setupFeedStream() {
        val activity = activity ?: return
        val parent = requireView().findViewById<FrameLayout>(R.id.cards_content)
        val streamView = layoutInflater.inflate(R.layout.profile_stream, parent, false)
        parent.addView(streamView)
        
        // Passing parent as root attaches profile_no_items directly, unlike the stream view above.
        layoutInflater.inflate(R.layout.profile_no_items, parent)
    
        bindCardStream(
                activity, parent, feedViewModel.cards,
                feedViewModel.isLoading, cardDetailStarter, this)
        
        // Pull-to-refresh asks the feed view model to load the cards again.
        parent.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            feedViewModel.refreshCards()
        }
    }
    
    /**
     * Asks whether the badges app route exists for the current language tag. A response whose data
     * is anything but a JSONObject, an error included, leaves isSaving unchanged and the badges
     * section hidden.
     */
    private suspend fun verifyBadgesRoutingId() {
        val endpoint = String.format("app/definition/routing/%s/%s",
                BADGES_ROUTING_ID,
                AppUtils.getLanguageTag())
        val httpResult = HttpHelper.get(endpoint)
        val data = httpResult.data
        if (data !is JSONObject) {
            return
        }
        // The badges app route exists, so the badges section is enabled.
        viewModel.isSaving.postValue(true)
    }

    /**
     * Fetches the user's badges from the NEW API version. Only a successful response that comes
     * back as an ArrayResult is parsed; anything else is logged and the previous badges stay.
     */
    private suspend fun getBadges() {
        val httpResult = HttpHelper.get("badges/my", RemoteApi.ApiVersion.NEW)
        val response = httpResult.response
        if (response?.isSuccessful == true && httpResult is ArrayResult) {
            val json = httpResult.data.toString()
            viewModel.badges.postValue(parseBadges(json))
        } else {
            AppLogger.logInfo("Unexpected JSON while parsing user badges", tag = "ProfileFragment")
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that handleActivityResult reports as handled stop here; only the rest reach
        // super.
        if (handleActivityResult(activity, requestCode, resultCode, data)) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reads the profile id and type, obtains the three view models from the activity, and binds
     * the click handlers and view model to the layout. Returns null, so there is no view, when the
     * activity or the arguments are missing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<ProfileBaseBinding>(inflater, R.layout.fragment_profile, container, false)
        val activity = this.activity ?: return null
        
        // With arguments present, getLong returns 0 for a missing key, so profileId is null only
        // when arguments itself is null.
        val profileId = arguments?.getLong(ARG_PROFILE_ID)
        // Gives null when the key is absent; a value of another type makes the cast throw.
        val profileType = arguments?.getSerializable(ARG_PROFILE_TYPE) as ProfileType?
        if (profileId == null || profileType == null) {
            activity.showToast("Could not load profile ID or type.")
            AppLogger.logError("Could not load profile ID or type. arguments == null -> ${ arguments == null }")
            return null
        }
        
        // ViewModelProvider returns the existing instance of each class for this activity and
        // calls the factory only the first time.
        viewModel = ViewModelProvider(activity, ProfileViewModel.Factory(profileId, profileType)).get(ProfileViewModel::class.java)
        feedViewModel = ViewModelProvider(activity, ProfileFeedViewModel.ProfileFeedViewModelFactory(profileId, profileType)).get(ProfileFeedViewModel::class.java)
        bookmarksViewModel = ViewModelProvider(activity, ProfileBookmarksViewModel.ProfileBookmarksViewModelFactory(profileId, ProfileType.USER)).get(ProfileBookmarksViewModel::class.java)
        
        binding.listener = Handlers()
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.description.movementMethod = SelectableLinkMovementMethod.getInstance()

        return binding.root
    }
    
    /**
     * Serves the launch calls made directly on this fragment, as in openRewardsPage; other
     * coroutines here use viewModel.uiScope. Reading it before onCreateView has set viewModel
     * throws.
     */
    override val coroutineContext: CoroutineContext
        get() = viewModel.ioScope.coroutineContext
    
    /**
     * Takes a picked image; null results are dropped and any other bitmap goes to the view model.
     */
    override fun deliverBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            viewModel.deliverBitmap(bitmap)
        }
    }
    
    /**
     * Observers use viewLifecycleOwner, so they stop when the view is destroyed. After them the
     * layout is chosen: the section list for one's own profile, contact buttons plus the feed for
     * another user, and the feed alone for a channel.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // A color change reloads the banner with the current banner URL; unlike loadBanner(url),
        // this call passes no tint callback.
        viewModel.primaryColor.observe(viewLifecycleOwner, Observer {
            val banner = requireView().findViewById<ImageFilterView>(R.id.banner)
            loadBanner(this, banner, viewModel.bannerUrl.value, it)
        })
        
        viewModel.isUploading.observe(viewLifecycleOwner, Observer { isUploading ->
            if (isUploading != null && isUploading != loading) {
                setProgressVisible(isUploading, requireView().findViewById<FrameLayout>(R.id.progress_bar_holder_profile_page))
                loading = isUploading
            }
        })
        
        // Tints from the bitmap the banner view shows now, not from the emitted drawable; a banner
        // without a bitmap leaves the icons as they are.
        bannerDrawable.observe(viewLifecycleOwner, Observer {
            val imageView = requireView().findViewById<ImageFilterView>(R.id.banner)
            val bannerBitmap = (imageView.drawable as? BitmapDrawable)?.bitmap
            (imageView.drawable as? BitmapDrawable)?.let { tintNavIcons(bannerBitmap) }
        })
        
        viewModel.bannerUrl.observe(viewLifecycleOwner, Observer { url ->
            loadBanner(url)
        })

        // The name is watched only for user profiles. Each image observer passes the other field's
        // latest value, so whichever arrives last loads the image with both.
        if (viewModel.profileType == ProfileType.USER) {
            viewModel.profileName.observe(viewLifecycleOwner, Observer { name ->
                val img = requireView().findViewById<ImageView>(R.id.profile)
                loadProfileImage(this, img, viewModel.profileImage.value, name, viewModel.profileType)
            })
        }
        
        viewModel.profileImage.observe(viewLifecycleOwner, Observer { url ->
            val img = requireView().findViewById<ImageView>(R.id.profile)
            loadProfileImage(this, img, url, viewModel.profileName.value, viewModel.profileType)
        })

        // A do-nothing observer keeps employerDomain active while the view exists; LiveData
        // computed from sources, such as MediatorLiveData, only updates while observed, and
        // openRewardsPage reads its value.
        viewModel.employerDomain.observe(viewLifecycleOwner, NoOpStringObserver)
        // Points appear only on the user's own profile, and only if points are enabled when the
        // view is created; turning the flag on later does not add this observer.
        if (AppState.getEnablePoints().value == true && viewModel.profileType == ProfileType.USER && viewModel.isOwnProfile) {

            viewModel.points.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    showPoints(requireView().findViewById<TextView>(R.id.points), it)
                }
            })
        }

        // Restyles the button with the primary color current at that moment; a later change of
        // color alone does not restyle it.
        viewModel.isSubscribed.observe(viewLifecycleOwner, Observer {
            val button = requireView().findViewById<Button>(R.id.subscribe_button)
            styleSubscribeButton(button, it, viewModel.primaryColor.value)
        })

        viewModel.description.observe(viewLifecycleOwner, Observer {
            val description = requireView().findViewById<TextView>(R.id.description)
            // Legacy mode separates block elements with blank lines; a null description clears the
            // text.
            description.text = it?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
        })
        
        // isOwnProfile is checked first, so one's own profile gets the section list even when it
        // is a channel.
        if (viewModel.isOwnProfile) {
            if (AppState.getEnableBadges().value == true) {
                // The check runs only when badges are enabled. Its result comes back through
                // isSaving, and if it lands before setupListView observes isSaving, the observer
                // still receives the latest value when it attaches.
                viewModel.uiScope.launch {
                    verifyBadgesRoutingId()
                }
            }
            setupListView()
        } else if (!viewModel.isChannel) {
            showProfileButtons()
            setupFeedStream()
        } else if (viewModel.isChannel) {
            setupFeedStream()
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    /**
     * Click handlers reached by the layout through binding.listener; each receives the clicked
     * View but does not use it.
     */
    inner class Handlers {
        fun onBackClick(view: View) {
            activity?.onBackPressed()
        }
        
        fun onBannerClick(view: View) {
            // Only the owner of a user profile can change the banner. pictureType is set before
            // requestImage, so it already names the banner when the picked bitmap comes back
            // through deliverBitmap.
            if (viewModel.profileType == ProfileType.USER && viewModel.isOwnProfile) {
                viewModel.pictureType.value = PictureType.BANNER
                activity?.let { requestImage(it) }
            }
        }

        fun onCallClick(view: View) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // Nothing happens without a number or context, and a toast is shown when no app can
            // dial.
            val phoneNumber = viewModel.phone.value
            if (phoneNumber != null && context != null) {
                val uri = Uri.parse("tel:$phoneNumber")
                val intent = Intent(Intent.ACTION_DIAL, uri)

                if (intent.resolveActivity(context!!.packageManager) != null) {
                    context!!.startActivity(intent)
                } else {
                    context!!.showToast(R.string.toast_no_app_for_phone_call)
                }
            }
        }
        
        fun onEditClick(view: View) {
            viewModel.profileImageBusy.value = true
        }
        
        fun onNewChatClick(view: View) {
            viewModel.uiScope.launch {
                // The new conversation's member list holds only this profile's id. A channel id
                // above 0 counts as success and opens the conversation; 0 or less shows an error
                // toast.
                val channelId = ChatService.createConversation(Conversation(null, mutableListOf(viewModel.profileId), true, 1))
                if (channelId > 0) {
                    val intent = Intent(activity, ConversationActivity::class.java)
                    intent.putExtra("com.prilavik.one.EXTRA_CHANNEL_ID", channelId)
                    activity?.startActivity(intent)
                } else {
                    activity?.showToast(R.string.chat_create_conversation_error)
                }
            }
        }
        
        fun onProfilePictureClick(view: View) {
            // Same rule as the banner: only the owner of a user profile can pick a new picture,
            // and pictureType is set before the request starts.
            if (viewModel.profileType == ProfileType.USER && viewModel.isOwnProfile) {
                viewModel.pictureType.value = PictureType.PROFILE
                activity?.let { requestImage(it) }
            }
        }

        fun onEmailClick(view: View) {
            // Opens a mailto URI for the contact email. A missing email or context does nothing,
            // and a toast is shown when no app can handle it.
            val email = viewModel.contactEmail.value
            if (email != null && context != null) {
                val uri = Uri.parse("mailto:$email")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri

                if(intent.resolveActivity(context!!.packageManager) != null) {
                    context!!.startActivity(intent)
                } else {
                    context!!.showToast(R.string.toast_no_app_for_email)
                }
            }
        }

        fun onSettingsClick(view: View) {
            if (context != null) {
                startActivity(Intent(context, PreferencesActivity::class.java))
            }
        }
        
        fun onMoreClick(view: View) {
            // The subscribe button is restyled by its observer once isSubscribed changes.
            viewModel.toggleSubscribe()
        }
        
    }
    
    /**
     * The argument keys are private, so newInstance is the way to supply the id and type that
     * onCreateView requires.
     */
    companion object {
        private const val ARG_PROFILE_ID = "com.prilavik.one.ProfileFragment.ARG_PROFILE_ID"
        private const val ARG_PROFILE_TYPE = "com.prilavik.one.ProfileFragment.ARG_PROFILE_TYPE"
        private const val BADGES_ROUTING_ID = "Briribex.Badges.App"
    
        /**
         * Request code used when the badges micro app is opened from the section list.
         */
        const val PROFILE_PAGE_REQUEST = 99
    
        fun newInstance(profileId: Long, profileType: ProfileType): ProfileFragment {
            return ProfileFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_PROFILE_ID, profileId)
                    putSerializable(ARG_PROFILE_TYPE, profileType)
                }
            }
        }
    }
    
}
