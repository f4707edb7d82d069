/*
 * Holds the card request paths; both sync paths embed the card count, which is read from app
 * resources once, when the object first initialises.
 */
package com.prilavik.one.card.data

import com.prilavik.one.PrilavikOne
import com.prilavik.one.mytemobile.R

object CardEndpoints {
    @JvmStatic val cardsCount = PrilavikOne.instance.resources.getInteger(R.integer.get_cards_count)
    @JvmStatic var basePath = "/oneedge/cards"
    @JvmStatic val tasksSyncPath = "cards/sync/?count=$cardsCount&filter=tasks"
    @JvmStatic val favoritesSyncPath = "cards/sync/?count=$cardsCount&filter=fav"
    @JvmStatic var favoritesPath = "cards/favorites"
}
