/*
 * Supplies ViewPager pages for a list of carousel frames, one inflated frame view per position.
 * setItems stores only the frames whose visibility expression holds, judged with the view model in
 * place at that moment, so a later setViewModel changes bindings for pages built afterwards but
 * does not re-filter. instantiateItem resolves each frame's caption and url through the view model
 * and loads the image. When there is an image, tapping the page opens ImageZoomActivity with a
 * shared element transition.
 */
package com.prilavik.one.views

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.viewpager.widget.PagerAdapter
import com.prilavik.one.R.id
import com.prilavik.one.activities.ImageZoomActivity
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.CarouselControl
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils

internal class CarouselAdapter(private val context: Activity, private val cloudApplication: CloudApplication, private var viewModel: ViewModel?) : PagerAdapter() {
    /**
     * Starts empty, so getCount is 0 until setItems runs.
     */
    private var items: List<CarouselControl.Frame> = emptyList()
    /**
     * The page key is the view itself, since instantiateItem returns it and isViewFromObject
     * compares against it, so the cast holds.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        // Inflated without attaching; the view is added to the container by hand further down, as
        // the pager expects instantiateItem to do.
        val view = inflater.inflate(R.layout.app_carousel_field_frame, container, false) as ViewGroup
        val item: CarouselControl.Frame = items[position]
        // With no view model both values are null, so the page gets no image, no click handler and
        // a hidden caption.
        val caption = viewModel?.resolveBindings(item.caption)
        val image = viewModel?.resolveBindings(item.url)
        var imageUrl: String? = null

        if (image != null) {
            // A proxied url that comes back blank becomes null, which skips the image load and
            // click handler below.
            imageUrl =
                AppUtils.toProxiedUrl(image, item.isProxied).ifBlank { null as String? }
        }

        if (imageUrl != null) {
            val imageView = view.findViewById<ImageView>(id.frame_image)
            ImageLoader.loadIntoActivity(context, imageUrl, imageView)
            view.setOnClickListener(ImageClickListener(imageUrl, this, view, caption))
        }

        // Null, empty or whitespace-only captions, such as "  ", hide the caption view.
        view.findViewById<TextView>(id.frame_caption).visibility =
            if (caption == null || caption.isBlank()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(id.frame_caption).text = caption
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    fun setItems(value: List<CarouselControl.Frame>) {
        // Replaces the list and keeps only the items whose visibility expression holds.
        items = value.filter { AppUtils.isExpressionTrue(it.visible, cloudApplication, viewModel) }
    }

    fun setViewModel(viewModel: ViewModel?) {
        this.viewModel = viewModel
    }

    private class ImageClickListener(
        private val imageUrl: String,
        private val carousel: CarouselAdapter,
        private val group: ViewGroup,
        private val caption: String?
    ) : View.OnClickListener {
        /**
         * Passes the url, the caption and the currently shown drawable, then animates the page's
         * image into the zoom screen under the shared element name "image".
         */
        override fun onClick(view: View) {
            // Open the zoomed image with a shared element transition
            val intent = Intent(carousel.context, ImageZoomActivity::class.java).apply {
                putExtra("com.prilavik.one.EXTRA_IMAGE_URL", imageUrl)
                putExtra("com.sitiron.one.EXTRA_CAPTION_TEXT", caption)
                ImageZoomActivity.putSmallImagePath(carousel.context, this, group.findViewById<ImageView>(id.frame_image).drawable)
            }
            val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    carousel.context, group.findViewById<ImageView>(id.frame_image), "image"
                )
            carousel.context.startActivity(intent, options.toBundle())
        }
    }

}
