/*
 * Wraps one of the app's bundled vector icons as a Drawable, chosen either by a resource id that
 * must appear in a fixed table or by an image-type index taken from an ImageControl. Both factory
 * paths end in create, which loads the shared Resources and Theme once, inflates the vector with
 * VectorDrawableCompat and sets the bounds to the vector's intrinsic size. Drawing, state, alpha
 * and tint calls are forwarded to the inner vector when it loaded. The document-type icons ignore
 * tint and color filters, so they keep their own colors.
 */
package com.prilavik.one.imagetools;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.TintAwareDrawable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prilavik.one.PrilavikOne;
import com.prilavik.one.controls.ImageControl;
import com.prilavik.one.logging.AppLogger;
import com.prilavik.one.mytemobile.R;

/**
 * Implementing TintAwareDrawable lets androidx DrawableCompat tinting call the setTint,
 * setTintList and setTintMode overrides below directly instead of wrapping this drawable.
 */
public class DefaultImageDrawable extends Drawable implements TintAwareDrawable {

    /**
     * Each id's position is the image-type index that fromIndex reads, so entries cannot be
     * reordered or removed without changing what stored image types show. Slot 0 holds 0 and
     * stands for no image. Some ids appear at more than one index, so several image types can show
     * the same icon; fromResourceId only tests membership, so this does not affect it.
     */
    private static int[] resourceIds =   {0,  R.drawable.ic_prilavik_broadcast , R.drawable.ic_prilavik_at , R.drawable.ic_prilavik_calculator, R.drawable.ic_prilavik_calendar, R.drawable.ic_prilavik_camera
            , R.drawable.ic_prilavik_cancel, R.drawable.ic_prilavik_cards, R.drawable.ic_prilavik_chat2, R.drawable.ic_prilavik_chat3, R.drawable.ic_prilavik_chat4,
            R.drawable.ic_prilavik_chat5, R.drawable.ic_prilavik_checkmark, R.drawable.ic_prilavik_city, R.drawable.ic_prilavik_clock, R.drawable.ic_prilavik_cloud1, R.drawable.ic_prilavik_cloud2,
            R.drawable.ic_prilavik_coffee,R.drawable.ic_prilavik_compose,R.drawable.ic_prilavik_compass,R.drawable.ic_prilavik_connect,R.drawable.ic_prilavik_contrast,R.drawable.ic_prilavik_cut,
            R.drawable.ic_prilavik_database,R.drawable.ic_prilavik_display1,R.drawable.ic_prilavik_display1,R.drawable.ic_prilavik_download1,R.drawable.ic_prilavik_download2,R.drawable.ic_prilavik_dropbox,
            R.drawable.ic_prilavik_education,R.drawable.ic_prilavik_ekg,R.drawable.ic_prilavik_equalizer,R.drawable.ic_prilavik_facebook,R.drawable.ic_prilavik_facetime,R.drawable.ic_prilavik_factory,
            R.drawable.ic_prilavik_favorite,R.drawable.ic_prilavik_film,R.drawable.ic_prilavik_film2,R.drawable.ic_prilavik_fitness,R.drawable.ic_prilavik_flag,R.drawable.ic_prilavik_flight,
            R.drawable.ic_prilavik_globe,R.drawable.ic_prilavik_fuel,R.drawable.ic_prilavik_idcard1,R.drawable.ic_prilavik_house,R.drawable.ic_prilavik_inbox1,R.drawable.ic_prilavik_idcard2,R.drawable.ic_prilavik_inbox2,
            R.drawable.ic_prilavik_ipad,R.drawable.ic_prilavik_iphone, R.drawable.ic_prilavik_key2,R.drawable.ic_prilavik_landscape,R.drawable.ic_prilavik_like,R.drawable.ic_prilavik_linechart,R.drawable.ic_prilavik_list,
            R.drawable.ic_prilavik_locate,R.drawable.ic_prilavik_lock,R.drawable.ic_prilavik_loopback,R.drawable.ic_prilavik_mail,R.drawable.ic_prilavik_map,R.drawable.ic_prilavik_mapmarker,R.drawable.ic_prilavik_medical,
            R.drawable.ic_prilavik_mic,R.drawable.ic_prilavik_moon,R.drawable.ic_prilavik_newspaper,R.drawable.ic_prilavik_notepad,R.drawable.ic_prilavik_orgchart,R.drawable.ic_prilavik_pencil,R.drawable.ic_prilavik_phone,
            R.drawable.ic_prilavik_landscape,R.drawable.ic_prilavik_landscape,R.drawable.ic_prilavik_creditcard,R.drawable.ic_prilavik_piechart,R.drawable.ic_prilavik_pin,R.drawable.ic_prilavik_key1,R.drawable.ic_prilavik_printer,
            R.drawable.ic_prilavik_radar,R.drawable.ic_prilavik_receipt,R.drawable.ic_prilavik_redo,R.drawable.ic_prilavik_refresh,R.drawable.ic_prilavik_reply,R.drawable.ic_prilavik_replyall,R.drawable.ic_prilavik_retweet,
            R.drawable.ic_prilavik_road,R.drawable.ic_prilavik_ruler,R.drawable.ic_prilavik_runner,R.drawable.ic_prilavik_scales,R.drawable.ic_prilavik_screen,R.drawable.ic_prilavik_search,R.drawable.ic_prilavik_settings1,
            R.drawable.ic_prilavik_settings2,R.drawable.ic_prilavik_settings3,R.drawable.ic_prilavik_equalizer,R.drawable.ic_prilavik_shirt,R.drawable.ic_prilavik_shield,R.drawable.ic_prilavik_shuffle,R.drawable.ic_prilavik_signpost,
            R.drawable.ic_prilavik_sliders,R.drawable.ic_prilavik_stats1,R.drawable.ic_prilavik_stats2,R.drawable.ic_prilavik_status,R.drawable.ic_prilavik_stopwatch,R.drawable.ic_prilavik_tag,R.drawable.ic_prilavik_tags,
            R.drawable.ic_prilavik_todo,R.drawable.ic_prilavik_trash1,R.drawable.ic_prilavik_trash1,R.drawable.ic_prilavik_trophy,R.drawable.ic_prilavik_twitter,R.drawable.ic_prilavik_umbrella,R.drawable.ic_prilavik_upload,
            R.drawable.ic_prilavik_user1,R.drawable.ic_prilavik_user2,R.drawable.ic_prilavik_usergroup,R.drawable.ic_prilavik_wallet,R.drawable.ic_prilavik_walk,R.drawable.ic_prilavik_warning,R.drawable.ic_prilavik_windows,
            R.drawable.ic_prilavik_zap,R.drawable.ic_prilavik_zoomin,R.drawable.ic_prilavik_zoomout,R.drawable.ic_prilavik_finishflags,R.drawable.ic_prilavik_action1,R.drawable.ic_prilavik_action2,
            R.drawable.ic_prilavik_archive1,R.drawable.ic_prilavik_archive1,R.drawable.ic_prilavik_archive1,
            R.drawable.ic_prilavik_archive1,
            R.drawable.ic_prilavik_baby,
            R.drawable.ic_prilavik_bag1,
            R.drawable.ic_prilavik_bag1,
            R.drawable.ic_prilavik_bag1,
            R.drawable.ic_prilavik_bag4,
            R.drawable.ic_prilavik_bank,
            R.drawable.ic_prilavik_barchart,
            R.drawable.ic_prilavik_barcode,
            R.drawable.ic_prilavik_battery,
            R.drawable.ic_prilavik_bell,
            R.drawable.ic_prilavik_book,
            R.drawable.ic_prilavik_bookmark2,
            R.drawable.ic_prilavik_indexcards,
            R.drawable.ic_prilavik_locationarrow,
            R.drawable.ic_prilavik_medicalbag,
            R.drawable.ic_prilavik_navigation,
            R.drawable.ic_prilavik_city,
            R.drawable.ic_prilavik_presentation,
            R.drawable.ic_prilavik_restaurant,
            R.drawable.ic_prilavik_rubberstamp,
            R.drawable.ic_prilavik_shoppingcart,
            R.drawable.ic_prilavik_stickynote,
            R.drawable.ic_prilavik_subscription,
            R.drawable.ic_prilavik_thermometer,
            R.drawable.ic_prilavik_twitterbird,
            R.drawable.ic_prilavik_attachment,
            R.drawable.ic_prilavik_brightness,
            R.drawable.ic_prilavik_calendartime,
            R.drawable.ic_prilavik_calendaradd,
            R.drawable.ic_prilavik_calendarcheck,
            R.drawable.ic_prilavik_calendarreject,
            R.drawable.ic_prilavik_smileysad,
            R.drawable.ic_prilavik_smileyok,
            R.drawable.ic_prilavik_smileyhappy,
            R.drawable.ic_prilavik_graphincrease,
            R.drawable.ic_prilavik_graphdecrease,
            R.drawable.ic_prilavik_graphstable,
            R.drawable.ic_prilavik_info1,
            R.drawable.ic_prilavik_info2,
            R.drawable.ic_prilavik_question1,
            R.drawable.ic_prilavik_question2,
            R.drawable.ic_prilavik_submit,
            R.drawable.ic_prilavik_back,
            R.drawable.ic_prilavik_number1,
            R.drawable.ic_prilavik_number2,
            R.drawable.ic_prilavik_number3,
            R.drawable.ic_prilavik_number4,
            R.drawable.ic_prilavik_number5,
            R.drawable.ic_prilavik_number6,
            R.drawable.ic_prilavik_number7,
            R.drawable.ic_prilavik_number8,
            R.drawable.ic_prilavik_number9,
            R.drawable.ic_prilavik_document,
            R.drawable.ic_prilavik_hide,
            R.drawable.ic_prilavik_reschedule,
            R.drawable.ic_prilavik_upload3,
            R.drawable.ic_prilavik_number0,
            R.drawable.ic_prilavik_share,
            R.drawable.ic_prilavik_share2,
            R.drawable.ic_prilavik_results,
            R.drawable.ic_prilavik_share3,
            R.drawable.ic_prilavik_options,
            R.drawable.ic_prilavik_alarm,
            R.drawable.ic_prilavik_prilavik_one,
            R.drawable.ic_prilavik_skip,
            R.drawable.ic_prilavik_stack,
            R.drawable.ic_prilavik_profilepic,
            R.drawable.ic_prilavik_backend,
            R.drawable.ic_prilavik_exit,
            R.drawable.ic_prilavik_rescue,
            R.drawable.ic_prilavik_log,
            R.drawable.ic_prilavik_external,
            R.drawable.ic_prilavik_docpdf,
            R.drawable.ic_prilavik_docexcel,
            R.drawable.ic_prilavik_docword,
            R.drawable.ic_prilavik_docpowerpoint,
            R.drawable.ic_prilavik_doclink
    };

    /**
     * Stays null if inflation returned null, and every overridden method checks it before
     * forwarding.
     */
    private VectorDrawableCompat vectorDrawable;
    /**
     * -1 until setIntrinsicSize accepts a size, which is the same value Drawable reports for "no
     * intrinsic size".
     */
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;
    /**
     * False for the five document-type icons, decided once in the constructor and never changed
     * afterwards.
     */
    private boolean tintable = true;

    /**
     * Only decides tintable. The vector and its size are filled in by create, so instances should
     * come from the factories.
     */
    private DefaultImageDrawable(final int resourceId) {
        tintable =  resourceId != R.drawable.ic_prilavik_docpdf &&
                resourceId != R.drawable.ic_prilavik_docexcel &&
                resourceId != R.drawable.ic_prilavik_docword &&
                resourceId != R.drawable.ic_prilavik_docpowerpoint &&
                resourceId != R.drawable.ic_prilavik_doclink;
    }

    /**
     * Runs a linear search over the table and stops at the first match. If the id is not listed,
     * it logs the value and returns null, so callers must handle null.
     */
    public static DefaultImageDrawable fromResourceId(final int resourceId) {
        boolean idFound = false;

        for (final int id: resourceIds) {
            if (id == resourceId) {
                idFound = true;
                break;
            }
        }

        if (!idFound) {
            AppLogger.info("Default image drawable could not be found for resource id with int value " + resourceId);
            return null;
        }

        return create(resourceId);
    }

    /**
     * The image type is used directly as the table index. For example, 1 gives
     * ic_prilavik_broadcast, 0 gives the table value 0 and returns null without logging, and any
     * value equal to or past the table length is logged and returns null.
     */
    public static DefaultImageDrawable fromIndex(final ImageControl imageControl) {
        final int imageType = imageControl.getImageType();

        if (imageType >= resourceIds.length) {
            AppLogger.info("Default image drawable could not be found for integer value " + imageType);
            return null;
        }

        final int resourceId = resourceIds[imageType];

        // Slot 0 holds no resource, so this case returns null quietly, unlike the out-of-range
        // case above.
        if (resourceId == 0) {
            return null;
        }

        return create(resourceId);
    }

    /**
     * The order matters. Resources must be loaded before inflation, and the size can only be taken
     * after the vector is inflated. If inflation returns null, the caller still gets a drawable,
     * but it draws nothing and reports the superclass sizes.
     */
    private static DefaultImageDrawable create(final int resourceId) {
        initResources();

        final DefaultImageDrawable drawable = new DefaultImageDrawable(resourceId);

        // Passing the shared theme lets theme attributes referenced inside the vector resolve.
        drawable.vectorDrawable = VectorDrawableCompat.create(resources, resourceId, theme);

        // the unscaled image size needs to be set after the vector drawable has been read
        if (drawable.vectorDrawable != null) {
            drawable.setIntrinsicSize(drawable.vectorDrawable.getIntrinsicWidth(), drawable.vectorDrawable.getIntrinsicHeight());
        }

        return drawable;
    }

    /**
     * Shared by every instance and written once by initResources.
     */
    private static Resources resources;
    private static Resources.Theme theme;
    private static boolean resourcesLoaded = false;

    /**
     * The resources and theme come from the PrilavikOne instance, so the first create must run
     * after that instance exists. Every drawable made afterwards shares the same Resources and
     * Theme.
     */
    private static void initResources() {
        // lazy initialization of static resources
        if (resourcesLoaded) {
            // Fast path: after the first load, no lock is taken.
            return;
        }

        synchronized (DefaultImageDrawable.class) {
            // Rechecked inside the lock so that two threads arriving together do not both load.
            // The flag is set last, after both fields are assigned.
            if (!resourcesLoaded) {
                resources = PrilavikOne.requireInstance().getResources();
                theme = PrilavikOne.requireInstance().getTheme();
                resourcesLoaded = true;
            }
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The vector paints within the bounds given by setIntrinsicSize, starting at the origin.
        // Bounds set on this wrapper afterwards are not passed on, because onBoundsChange is not
        // overridden here.
        if (vectorDrawable != null) {
            vectorDrawable.draw(canvas);
        }
    }

    /**
     * Negative sizes are ignored, and an unchanged size returns early without touching any bounds.
     * For example, with stored -1 by -1, a call with 24 by 24 stores it and sets both the vector's
     * and this drawable's bounds to 0,0,24,24; repeating 24 by 24 then stops at the equality
     * check. The vector must already be non-null, which create ensures before calling.
     */
    public void setIntrinsicSize(final int width, final int height) {
        if (width < 0 || height < 0) {
            return;
        }

        if (width == intrinsicWidth && height == intrinsicHeight) {
            return;
        }

        intrinsicWidth = width;
        intrinsicHeight = height;
        vectorDrawable.setBounds(0, 0, width, height);

        // make sure the underlying bounds match the vector drawable bounds
        this.setBounds(0, 0, width, height);
    }

    @Override
    public int getIntrinsicHeight() {
        // Reports the stored size instead of asking the vector, so it matches the bounds set by
        // setIntrinsicSize.
        if (vectorDrawable != null) {
            return intrinsicHeight;
        } else {
            // With no vector loaded, the Drawable default of -1 signals that there is no intrinsic
            // height.
            return super.getIntrinsicHeight();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        if (vectorDrawable != null) {
            return intrinsicWidth;
        } else {
            return super.getIntrinsicWidth();
        }
    }

    @Override
    public int getOpacity() {
        // Uses the vector's own opacity, falling back to UNKNOWN when nothing was loaded.
        if (vectorDrawable != null) {
            return vectorDrawable.getOpacity();
        } else {
            return PixelFormat.UNKNOWN;
        }
    }

    @Override
    public boolean isStateful() {
        // Reporting the vector's statefulness tells the owning view whether setState needs to be
        // called on state changes.
        if (vectorDrawable != null) {
            return vectorDrawable.isStateful();
        } else {
            return super.isStateful();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is not gated by tintable, so document-type icons can still fade.
        if (vectorDrawable != null) {
            vectorDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Non-tintable icons skip color filters, so the call does nothing and they keep their
        // built-in colors.
        if (vectorDrawable != null && tintable) {
            vectorDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public boolean setState(@NonNull int[] stateSet) {
        if (vectorDrawable != null) {
            // The returned flag tells the caller whether the appearance changed and a redraw is
            // needed.
            return vectorDrawable.setState(stateSet);
        } else {
            return super.setState(stateSet);
        }
    }

    @Override
    public void setTint(int tintColor) {
        // Same gate as the color filter: document-type icons ignore a tint color.
        if (vectorDrawable != null && tintable) {
            vectorDrawable.setTint(tintColor);
        }
    }

    @Override
    public void setTintList(android.content.res.ColorStateList tint) {
        // A tint list is gated the same way as a single tint color.
        if (vectorDrawable != null && tintable) {
            vectorDrawable.setTintList(tint);
        }
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        // The tint mode is forwarded even for non-tintable icons. Only the tint color, tint list
        // and color filters are gated.
        if (vectorDrawable != null) {
            vectorDrawable.setTintMode(tintMode);
        }
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        // This two-argument overload uses the same tintable gate as the ColorFilter overload, so
        // both paths behave alike.
        if (vectorDrawable != null && tintable) {
            vectorDrawable.setColorFilter(color, mode);
        }
    }
}
