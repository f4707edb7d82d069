package com.prilavik.one.controls

import com.prilavik.one.common.Logger
import com.prilavik.one.logging.AppLogger

/** Specifies the relationship of the label with the target. */
internal enum class LabelPosition {
  /** There is no relationship between the label and the target. */
  None,
  /** Specifies that the label should be positioned to the top of the target. */
  Top,
  /** Specifies that the label should be positioned to the right of the target. */
  Right;

  companion object {
    /**
     * An index past the last constant is logged and falls back to Right, not to None, which is
     * index 0.
     */
    fun fromIndex(index: Int): LabelPosition {
      return if (index < values().size) {
        values()[index]
      } else {
        AppLogger.logEvent("Unrecognized value for Label Position. Needs to be smaller than ${values().size}. Actual value was: $index")
        Right
      }
    }
  }
}
