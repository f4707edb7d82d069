/*
 * Parameter direction; fromCode maps 1, 2, 3 to Out, Ref, Return, anything else to In.
 */
package com.prilavik.one.app

enum class ParamDirection {
    In, Out, Ref, Return;

    companion object ParamDirectionFactory {
        fun fromCode(code: Int) = when (code) {
            1 -> Out
            2 -> Ref
            3 -> Return
            else -> In
        }
    }
}
