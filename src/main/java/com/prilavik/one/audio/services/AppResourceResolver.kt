/*
 * Picks tenant-specific Android resource IDs at runtime. getCorpKey lowercases the corp name from
 * the stored program details and maps it, in plain or percent-encoded form, to a short key. Each
 * get...ResId method puts that key in front of a fixed suffix and looks the name up by reflection
 * in a generated resource class. When the lookup throws, it falls back to the default resource
 * from the mytemobile R class. Nothing is cached, so every call reloads the program details and
 * repeats the lookup.
 */
package com.prilavik.one.audio.services

import com.prilavik.one.R.drawable as DrawableRes
import com.prilavik.one.R.mipmap as MipmapRes
import com.prilavik.one.R.string as StringRes
import com.prilavik.one.auth.token.Token
import com.prilavik.one.mytemobile.R
import java.util.Locale

object AppResourceResolver {
  /**
   * Reads the static int field named resourceName from the given class; for a static field, the
   * object passed to getInt is ignored. Any failure, such as no field of that name, is rethrown as
   * a RuntimeException, which each caller below catches to use its default.
   */
  private fun getResourceId(resourceName: String, clazz: Class<*>): Int {
    try {
      val field = clazz.getDeclaredField(resourceName)
      return field.getInt(field)
    } catch (e: Exception) {
      throw RuntimeException("No resource ID found for: $resourceName / $clazz", e)
    }
  }

  /**
   * For corp "Covenant%20Health" the key is "covenant", so the field looked up is
   * covenant_app_name. When getCorpKey returns null, the template inserts the text "null", giving
   * null_app_name.
   */
  fun getAppNameResId(): Int {
    return try {
      getResourceId(
        "${getCorpKey()}_app_name",
        StringRes::class.java
      )
    } catch (e: Exception) {
      R.string.app_name
    }
  }

  /**
   * Same pattern, with the _customer_domain suffix searched among string resources.
   */
  fun getCustomerDomainResId(): Int {
    return try {
      getResourceId(
        "${getCorpKey()}_customer_domain",
        StringRes::class.java
      )
    } catch (e: Exception) {
      R.string.customer_domain
    }
  }

  /**
   * Suffix _identity_provider_corp_value among string resources, falling back to
   * identity_provider_corp_value.
   */
  fun getIdentityProviderResId(): Int {
    return try {
      getResourceId(
        "${getCorpKey()}_identity_provider_corp_value",
        StringRes::class.java
      )
    } catch (e: Exception) {
      R.string.identity_provider_corp_value
    }
  }

  /**
   * Searched in the mipmap class rather than drawable, where the default launcher icon also lives.
   */
  fun getLauncherIconResId(): Int {
    return try {
      getResourceId(
        "${getCorpKey()}_ic_launcher",
        MipmapRes::class.java
      )
    } catch (e: Exception) {
      R.mipmap.ic_launcher
    }
  }

  /**
   * Searched among drawables, with the default notification icon as fallback.
   */
  fun getNotificationIconResId(): Int {
    return try {
      getResourceId(
        "${getCorpKey()}_ic_prilavik_notification",
        DrawableRes::class.java
      )
    } catch (e: Exception) {
      R.drawable.ic_prilavik_notification
    }
  }

  fun getCorpKey(): String? {
    return Token.loadProgramDetails()?.corp?.lowercase(Locale.US)?.let {
      when (it) {
        "apple - app store (do not delete)" -> "appstorereview"
        "apple%20-%20app%20store%20%28do%20not%20delete%29" -> "appstorereview"
        "agaplesion gag" -> "agaplesion"
        "agaplesion%20gag" -> "agaplesion"
        "autobots" -> "rollout"
        "barmer" -> "barmer"
        "christiana care health system" -> "christianacare"
        "christiana%20care%20health%20system" -> "christianacare"
        "columbia distributing" -> "columbia"
        "columbia%20distributing" -> "columbia"
        "continental" -> "continental"
        "continental ag" -> "continental"
        "covenant health" -> "covenant"
        "covenant%20health" -> "covenant"
        "decepticons" -> "attack"
        "dr. august oetker nahrungsmittel kg" -> "oetker"
        "dr.%20august%20oetker%20nahrungsmittel%20kg" -> "oetker"
        "enterprise holdings" -> "ehi"
        "enterprise%20holdings" -> "ehi"
        "engage" -> "engage"
        "fitx deutschland gmbh" -> "fitx"
        "fitx%20deutschland%20gmbh" -> "fitx"
        "fortune brands" -> "fortunebrands"
        "fortune%20brands" -> "fortunebrands"
        "galeria kaufhof" -> "galeria"
        "galeria%20kaufhof" -> "galeria"
        "groz-beckert" -> "grozbeckert"
        "hal" -> "hal"
        "harland clarke" -> "harlandclarke"
        "harland%20clarke" -> "harlandclarke"
        "healthsouth" -> "healthsouth"
        "hrs group" -> "hrs"
        "hrs%20group" -> "hrs"
        "hsbc india" -> "hsbcindia"
        "hsbc%20india" -> "hsbcindia"
        "kestenholz holding ag" -> "kestenholz"
        "kestenholz%20holding%20ag" -> "kestenholz"
        "klinikum esslingen" -> "klinikumesslingen"
        "klinikum%20esslingen" -> "klinikumesslingen"
        "lancaster general health" -> "lancaster"
        "lancaster%20general%20health" -> "lancaster"
        "minimax viking gmbh" -> "minimax"
        "minimax%20viking%20gmbh" -> "minimax"
        "mr. cooper group" -> "mrcoopergroup"
        "mr.%20cooper%20group" -> "mrcoopergroup"
        "novant health" -> "novant"
        "novant%20health" -> "novant"
        "ohb se" -> "ohb"
        "ohb%20se" -> "ohb"
        "oberschwabenklinik" -> "oberschwabenklinik"
        "otto group" -> "otto"
        "otto%20group" -> "otto"
        "pfeifer & langen gmbh & co. kg" -> "pfeiferlangen"
        "pfeifer%20%26%20langen%20gmbh%20%26%20co.%20kg" -> "pfeiferlangen"
        "prgx usa" -> "prgx"
        "prgx%20usa" -> "prgx"
        "prohealth care of wisconsin" -> "phci"
        "prohealth%20care%20of%20wisconsin" -> "phci"
        "regionale kliniken holding rkh gmbh" -> "rkhintern"
        "regionale%20kliniken%20holding%20rkh%20gmbh" -> "rkhintern"
        "sartorius ag" -> "sartorius"
        "sartorius%20ag" -> "sartorius"
        "sba communications" -> "sba"
        "sba%20communications" -> "sba"
        "sanderson farms" -> "sanderson"
        "sanderson%20farms" -> "sanderson"
        "shs - stahl-holding-saar gmbh&co.kgaa" -> "shs"
        "shs%20-%20stahl-holding-saar%20gmbh%26co.kgaa" -> "shs"
        "starkco" -> "starkco"
        "te connectivity" -> "te"
        "te%20connectivity" -> "te"
        "thyssenkrupp ag" -> "thyssenkrupp"
        "thyssenkrupp%20ag" -> "thyssenkrupp"
        "thyssenkrupp elevator ag" -> "thyssenkrupp"
        "thyssenkrupp%20elevator%20ag" -> "thyssenkrupp"
        "waldkliniken eisenberg" -> "waldklinikeneisenberg"
        "waldkliniken%20eisenberg" -> "waldklinikeneisenberg"
        "wabash national" -> "wabash"
        "wabash%20national" -> "wabash"
        "weyerhaeuser" -> "weyerhaeuser"
        "ziehl abegg" -> "ziehlabegg"
        "ziehl%20abegg" -> "ziehlabegg"
        else -> null
      }
    }
  }

  /**
   * Suffix _push_brand among string resources, with push_brand as the default.
   */
  fun getPushBrandResId(): Int {
    return try {
      getResourceId(
        "${getCorpKey()}_push_brand",
        StringRes::class.java
      )
    } catch (e: Exception) {
      R.string.push_brand
    }
  }
}
