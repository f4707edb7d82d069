/*
 * Shared dialog button listener that dismisses the clicked dialog, whichever button.
 */
package com.prilavik.one.actions

import android.content.DialogInterface

internal val dismissDialog = DialogInterface.OnClickListener { di, _ -> di.dismiss() }
