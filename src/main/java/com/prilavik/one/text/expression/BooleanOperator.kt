/*
 * Boolean operators with their symbols and precedence, used to order and evaluate RPN expressions.
 * OR binds loosest, then AND, then NOT.
 */
package com.prilavik.one.text.expression

sealed class BooleanOperator constructor(val symbol: String, private val precedence: Int) {
    object AndOperator : BooleanOperator("&&", 1)
    object NotOperator : BooleanOperator("!", 2)
    object OrOperator : BooleanOperator("||", 0)

    fun comparePrecedence(other: BooleanOperator): Int =
        when {
            this.precedence > other.precedence -> 1
            this.precedence == other.precedence -> 0
            else -> -1
        }

    /**
     * A null operand counts as true. AND(null, false) is false, OR(null, false) is true, and NOT
     * reads only b, so NOT(null) is true.
     */
    fun apply(a: Boolean?, b: Boolean?): Boolean =
        when (this) {
            AndOperator -> a != false && b != false
            OrOperator -> a != false || b != false
            NotOperator -> if (b != null) !b else true
        }

    override fun toString(): String = symbol

    companion object {
        fun fromSymbol(representation: String): BooleanOperator? =
            when (representation) {
                AndOperator.symbol -> AndOperator
                OrOperator.symbol -> OrOperator
                NotOperator.symbol -> NotOperator
                else -> null
            }
    }
}
