/*
 * Extends full-width fields with a view used as their button area.
 */
package com.prilavik.one.views

import android.view.View

interface ButtonAreaField : FullWidthField {
    val buttonArea: View
}
