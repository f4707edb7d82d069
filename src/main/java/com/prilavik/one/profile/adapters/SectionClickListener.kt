/*
 * Contract for reacting to a tapped profile section row.
 */
package com.prilavik.one.profile.adapters

interface SectionClickListener {
    fun onSectionClick(sectionItems: ArrayList<String>, position: Int)
}
