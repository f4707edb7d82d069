/*
 * Shows app categories as a vertical list in which each row has a header and a nested three-column
 * grid of app icons. The outer adapter keeps one inner adapter per category. When the category id
 * at a position stays the same, it reuses that adapter, so the grid is updated instead of rebuilt.
 * One connection LiveData, set through setConnected, is shared by every inner adapter and holder,
 * and each holder combines it with the primary colour to choose the icon background. Tapping an
 * icon starts MicroAppActivity with the app's ids, but only while connected.
 */
package com.prilavik.one.activities.viewholder

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.prilavik.one.PrilavikOne
import com.prilavik.one.apps.App
import com.prilavik.one.apps.AppCategory
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.microapp.view.ui.MicroAppActivity
import com.prilavik.one.mytemobile.R

class AppCategoryAdapter(private val context: ComponentActivity) : RecyclerView.Adapter<AppCategoryAdapter.CategoryHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Each category is paired with its own AppListAdapter, which outlives rebinding;
     * onBindViewHolder only attaches it to the recycled row's grid.
     */
    private val categories = ArrayList<Pair<AppCategory, AppListAdapter>>()
    /**
     * Seeded from PrilavikOne.isConnected so holders have a value before setConnected is first
     * called.
     */
    private val connectedState = MutableLiveData<Boolean>().apply {
        value = PrilavikOne.isConnected
    }

    companion object {
        /**
         * Read once from dimension resources and shared by every inner adapter's binds.
         */
        private val defaultIconSize = ImageUtils.getDimenPixelSize(R.dimen.default_icon_size)
        private val fullAppIconSize = ImageUtils.getDimenPixelSize(R.dimen.full_app_icon_size)
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val category = categories[position]
        holder.header.text = category.first.name
        holder.appsList.adapter = category.second
    }

    fun setConnected(connected: Boolean) {
        connectedState.value = connected
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val view = inflater.inflate(R.layout.apps_category, parent, false)
        return CategoryHolder(view)
    }

    // Reconciles the list in place: same id at a position is updated, otherwise inserted; leftovers are removed.
    fun updateCategories(newCategories: List<AppCategory>) {
		var i = 0
		newCategories.forEach { newCategory ->
			val (existingCategory, existingAdapter) = categories.getOrNull(i) ?: Pair(null, null)
			// Both parts of the pair are null when the new list is longer than the current one,
			// which sends that category to the insert branch.
			if (existingCategory != null && existingAdapter != null && newCategory.id == existingCategory.id) {
                // The stored category is always replaced so it carries the newest data, but the
                // row is rebound only on a name change, since the grid updates itself through
                // updateApps.
                categories[i] = Pair(newCategory, existingAdapter)
				if (existingCategory.name != newCategory.name) {
					notifyItemChanged(i)
				}
                existingAdapter.updateApps(newCategory.apps)
			} else {
				val adapter = AppListAdapter(context, inflater, connectedState)
                // Inserting shifts the old category at i to i+1, where the next new category may
                // match it. Example: old [A,B], new [C,A,B]: C is inserted at 0, then A and B
                // match at 1 and 2, and nothing is removed.
                categories.add(i, Pair(newCategory, adapter))
                notifyItemInserted(i)
				adapter.updateApps(newCategory.apps)
			}
			i++
		}

        // Rows past the last new position were never matched. Example: old [A,B,C], new [A] leaves
        // i=1, so 2 rows are removed starting at position 1.
        if (i < categories.size) {
            val count = categories.size - i
            categories.subList(i, categories.size).clear()
            notifyItemRangeRemoved(i, count)
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val header: TextView = itemView.findViewById(R.id.app_category_header)
        val appsList: RecyclerView = itemView.findViewById(R.id.app_category_apps)

        init {
            // Nested scrolling is off so the inner grid scrolls along with the outer list.
            appsList.layoutManager = GridLayoutManager(itemView.context, 3)
            appsList.isNestedScrollingEnabled = false
        }
    }

    /**
     * Holds the apps of one category and hands the shared connection LiveData to each holder it
     * creates.
     */
    private inner class AppListAdapter(private val context: ComponentActivity, private val inflater: LayoutInflater, private val connected: LiveData<Boolean>) : RecyclerView.Adapter<AppHolder>() {

        private val apps = ArrayList<App>()
        /**
         * Created on first read and then cached, so every bind reuses one fallback drawable.
         */
        private var fallbackIcon: Drawable? = null
            get() {
				return field ?: VectorDrawableCompat.create(context.resources, R.drawable.ic_microapp_fallback, context.theme).also { field = it }
            }

        override fun onBindViewHolder(holder: AppHolder, position: Int) {
            val app = apps[position]

            holder.textView.text = app.name
            // Stored so the click listener, set once per holder, launches whichever app is
            // currently bound to it.
            holder.selectedApp.value = app

            // Apps flagged fullIcon load at the larger size, all others at the default size.
            val iconSize = if (app.fullIcon) fullAppIconSize else defaultIconSize

            ImageLoader.loadIntoActivity(context, app.image, holder.iconView, iconSize, placeholder = fallbackIcon)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder {
            val view = inflater.inflate(R.layout.apps_item, parent, false)
            return AppHolder(context, view, connected)
        }

		// Reconciles the list in place: same category app id at a position is replaced, otherwise inserted.
		fun updateApps(newApps: List<App>) {
			var i = 0
			var existingApp: App?
			newApps.forEach { newApp ->
				existingApp = if (i < apps.size) apps[i] else null
				// Apps equal to the one already at this position keep their place with no
				// notification.
				if (newApp != existingApp) {
					// A matching categoryAppId with different content counts as a change to that
					// row; anything else is inserted and pushes the old app down, as with
					// categories.
					if (existingApp != null && newApp.categoryAppId == existingApp?.categoryAppId) {
                        apps[i] = newApp
						notifyItemChanged(i)
					} else {
                        apps.add(i, newApp)
						notifyItemInserted(i)
					}
				}

				i++
			}

			// Apps left past the end of the new list are removed in one range.
			if (i < apps.size) {
				val count = apps.size - i
				apps.subList(i, apps.size).clear()
				notifyItemRangeRemoved(i, count)
			}
		}

        override fun getItemCount(): Int {
            return apps.size
        }
    }

    class AppHolder(private val context: ComponentActivity, itemView: View, isConnected: LiveData<Boolean>) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById<View>(R.id.apps_item_icon) as ImageView
        val textView: TextView = itemView.findViewById<View>(R.id.apps_item_text) as TextView
        val selectedApp = MutableLiveData<App>()
        private val iconLiveData = MediatorLiveData<Drawable?>()

        init {
			// The background is recomputed when either the connection or the primary colour changes,
			// each using the other's latest value.
			iconLiveData.addSource(isConnected) { connected -> iconLiveData.value = createIconDrawable(context, AppState.getPrimaryColor().value, connected) }
			iconLiveData.addSource(AppState.getPrimaryColor()) { flags -> iconLiveData.value = createIconDrawable(context, flags, isConnected.value) }

            iconView.setOnClickListener {
                // Reads the global flag at tap time rather than the LiveData the holder observes.
                if (!PrilavikOne.isConnected) {
                    return@setOnClickListener
                }

                val app = selectedApp.value ?: return@setOnClickListener

				val name = app.name
				val id = app.appId
				val categoryId = app.categoryAppId

                val intent = Intent(context, MicroAppActivity::class.java).apply {
                    // The routing id extra is added only when it is present and non-empty; the
                    // other three extras are always set.
                    if (!app.routingId.isNullOrEmpty()) {
                        putExtra("com.prilavik.one.MicroAppActivity.EXTRA_ROUTING_ID", app.routingId)
                    }
                    putExtra("com.prilavik.one.MicroAppActivity.EXTRA_APP_ID", id)
                    putExtra("com.prilavik.one.MicroAppActivity.EXTRA_APP_VERSION", app.appVersion)
                    putExtra("com.prilavik.one.MicroAppActivity.EXTRA_CATEGORY__APP_ID", categoryId)
                }
                // Started for a result with request code 99, so the result returns to the hosting
                // activity.
                context.startActivityForResult(intent, 99)
                AppLogger.logWarning(
					"App '$name' with Id $id tapped on.  Category Application ID:$categoryId"
                )
            }

            // Bound to the activity lifecycle while the item is in the window, so updates stop when
            // it leaves the window or the activity is destroyed, and start again when it returns.
            val iconObserver = Observer<Drawable?> { drawable -> iconView.background = drawable }
            // Registered as soon as the holder is created; observing again with the same observer
            // and owner on attach is accepted by LiveData.
            iconLiveData.observe(context, iconObserver)
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) { iconLiveData.observe(context, iconObserver) }
                override fun onViewDetachedFromWindow(v: View) { iconLiveData.removeObserver(iconObserver) }
            })
        }

        private fun withRipple(activity: ComponentActivity, drawable: ColorDrawable): Drawable {
            val rippleAttr = intArrayOf(android.R.attr.colorControlHighlight)
            val rippleAttrs = activity.obtainStyledAttributes(rippleAttr)
            val rippleColorId = rippleAttrs.getResourceId(0, 0)

            val rippleColor = ColorStateList.valueOf(ContextCompat.getColor(activity, rippleColorId))
            val rippleDrawable = RippleDrawable(rippleColor, drawable, null)
            // The typed array is recycled only after the colour has been read from it.
            rippleAttrs.recycle()

            return rippleDrawable
        }

        private fun createIconDrawable(activity: ComponentActivity, flags: Int?, connected: Boolean?): Drawable? {
			// With no primary colour yet, null is emitted and the observer clears the icon
			// background.
			if (flags == null) {
				return null
			}

            // Only an explicit false fades the icon; a null connection value is treated like
            // connected.
            if (connected == false) {
                return ColorDrawable(ContextCompat.getColor(activity, R.color.prilavik_faded_text_color))
            }

			// The primary colour value is used directly as the ARGB colour of the ripple's
			// content.
			return withRipple(activity, ColorDrawable(flags))
        }
    }
}
