/*
 * Pairs each profile field with the JSON key string it uses, e.g. FIRST_NAME with "FirstName".
 */
package com.prilavik.one.profile.models

enum class ProfileKey(val value: String) {
    FIRST_NAME("FirstName"),
    LAST_NAME("LastName"),
    EMAIL("Email"),
    CONTACT_EMAIL("ContactEmail"),
    DISPLAY_NAME("DisplayName"),
    TITLE("Title"),
    DEPARTMENT("Department"),
    LOCATION("Location"),
    PHONE("Phone"),
    SKILLS("Skills"),
    EXPERTISE("Expertise"),
    ABOUT_ME("AboutMe")
}
