/*
 * Maps each card background style to three resources: a background drawable, a category color and
 * a progress drawable. fromString turns a style name into a constant and accepts two aliases,
 * while getByCardId derives a style from a numeric card id instead.
 */
package com.prilavik.one.trackers.models

import com.prilavik.one.logging.AppLogger
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.prilavik.one.common.Logger
import com.prilavik.one.mytemobile.R

enum class BackgroundStyleType(
        @DrawableRes val resourceId: Int,
        @ColorRes val colorId: Int,
        @DrawableRes val progressBackgroundId: Int
) {
    None(
            R.color.no_category,
            R.color.no_category,
            R.color.briribex_dark_gray
    ),
    ExerciseCategory(
            R.drawable.categoryillustrationgetmoving_background,
            R.color.get_moving_category,
            R.drawable.activity_progress_get_moving
    ),
    NutritionCategory(
            R.drawable.categoryillustrationhealthnutrition_background,
            R.color.health_nutrition_category,
            R.drawable.activity_progress_health_nutrition
    ),
    WorkCategory(
            R.drawable.categoryillustrationworkproductivity_background,
            R.color.work_productivity_category,
            R.drawable.activity_progress_work_productivity
    ),
    GrowthCategory(
            R.drawable.categoryillustrationpersonalgrowth_background,
            R.color.personal_growth_category,
            R.drawable.activity_progress_personal_growth
    ),
    FinancialCategory(
            R.drawable.categoryillustrationfinancial_background,
            R.color.financial_category,
            R.drawable.activity_progress_financial
    ),
    SleepCategory(
            R.drawable.categoryillustrationsleep_background,
            R.color.sleep_category,
            R.drawable.activity_progress_sleep
    ),
    StressCategory(
            R.drawable.categoryillustrationstress_background,
            R.color.stress_category,
            R.drawable.activity_progress_stress
    );

    companion object {
        /**
         * Names must match a constant exactly; "EmotionalCategory" maps to GrowthCategory and
         * "Other" maps to StressCategory.
         */
        fun fromString(bgStyle: String): BackgroundStyleType =
                try {
                    when (bgStyle) {
                        "EmotionalCategory" -> GrowthCategory
                        "Other" -> StressCategory
                        else -> BackgroundStyleType.valueOf(bgStyle)
                    }
                } catch (e: IllegalArgumentException) {
                    // valueOf throws IllegalArgumentException for unknown names, so these are
                    // logged and resolve to None.
                    AppLogger.logEvent("Unrecognized background style: $bgStyle", e)
                    None
                }

        /**
         * The remainder 0..9 is scaled by 6/9 in integer math to 0..6 and then shifted up by one,
         * giving indices 1..7. For example, id 17 or -17 gives 7, 42/9 = 4, plus 1 = 5, which is
         * FinancialCategory.
         */
        fun getByCardId(cardId: Long): BackgroundStyleType {
            // Maps the card id onto one of the categories after None
            return values()[(Math.abs(cardId) % 10 * 6 / 9 + 1L).toInt()]
        }
    }
}
