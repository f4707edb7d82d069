/*
 * Builds a vertical summary card by adding the base class's header and content views, then wiring
 * touch handling. Extra setup depends on the card data. Important cards get a banner and a shifted
 * overflow menu, and the offline header is only managed for cards without offline support. The
 * slim header is bound last.
 */
package com.prilavik.one.cards.view.ui

import android.annotation.SuppressLint
import android.graphics.drawable.ShapeDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.prilavik.one.PrilavikOne
import com.prilavik.one.app.Card
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.mytemobile.R

@SuppressLint("ViewConstructor")
internal class SummaryCardView(context: BaseActivity, starter: BaseSummaryCard.CardStarter, cardData: Card, inflater: LayoutInflater) : BaseSummaryCard(context, starter, cardData, inflater) {

    init {
        orientation = VERTICAL
        setBackgroundResource(R.drawable.card_background)
        // The card only becomes clickable when its definition has detail or listening tools.
        if (cardData.definition.hasDetailOrListeningTools()) {
            isClickable = true
        }
        addView(headerLayoutView)
        addView(contentLayout)
        setOnTouchListener(summaryTouchListener)

        if (cardData.important) {
            headerLayoutView.findViewById<View>(R.id.important_banner).background = ShapeDrawable(ImportantBannerShape(context))
            val params = overflowMenu.layoutParams as RelativeLayout.LayoutParams
            // This adds 7dp to the overflow menu's end margin, so it sits apart from the important
            // banner.
            params.marginEnd += ImageUtils.dpToPx(7)
            overflowMenu.layoutParams = params
        }

        // Cards that support offline mode get no offline header; for the others it follows the
        // current offline state.
        if (!cardData.isOfflineModeSupported) {
            // The header is hidden while online.
            offlineHeaderLayout = headerLayoutView.findViewById(R.id.layout_offline_header)
            setOfflineHeaderHidden(PrilavikOne.isOnline())
        }

        // This id comes from the com.prilavik.one R class, not the one imported for this file's
        // other resources.
        findViewById<SlimSourceHeader>(com.prilavik.one.R.id.header_slim).bindCard(cardData)
    }

}
