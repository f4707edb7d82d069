/*
 * Exposes a Menu's items as a lazy Sequence backed by an iterator that reads items by position and
 * can remove them.
 */
@file:JvmName("i_2")

package androidx.core.i

import android.view.Menu
import android.view.MenuItem

inline fun Menu.a(): Sequence<MenuItem> = object : Sequence<MenuItem> {
    override fun iterator() = this@a.b()
}

fun Menu.b() = object : MutableIterator<MenuItem> {
    private var index = 0
    override fun next() = getItem(index++) ?: throw IndexOutOfBoundsException()
    override fun hasNext() = index < size()
    // Steps index back first, so the next call to next returns the item that shifted into the
    // removed slot.
    override fun remove() = removeItem(getItem(--index).itemId)
}
