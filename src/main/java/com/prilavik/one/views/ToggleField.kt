package com.prilavik.one.views

/**
 * A field whose view is a two-state toggle (a switch); it lays out like the other full-width
 * fields.
 */
interface ToggleField : FullWidthField
