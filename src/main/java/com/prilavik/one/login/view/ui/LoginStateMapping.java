/*
 * Gives each ValidityState constant's ordinal a case number, 1 to 4 for Locked, Valid, Empty and
 * Expired; any other constant keeps 0 and matches no case. The array is sized to the constant
 * count, so every ordinal indexes it.
 */
package com.prilavik.one.login.view.ui;

import com.prilavik.one.utils.ValidityState;

/**
 * Case numbers for switches over {@link ValidityState}, indexed by ordinal.
 */
public final class LoginStateMapping {
    public static final int[] $SwitchMap$com$prilavik$one$utils$ValidationState = new int[ValidityState.values().length];

    static {
        $SwitchMap$com$prilavik$one$utils$ValidationState[ValidityState.Locked.ordinal()] = 1;
        $SwitchMap$com$prilavik$one$utils$ValidationState[ValidityState.Valid.ordinal()] = 2;
        $SwitchMap$com$prilavik$one$utils$ValidationState[ValidityState.Empty.ordinal()] = 3;
        $SwitchMap$com$prilavik$one$utils$ValidationState[ValidityState.Expired.ordinal()] = 4;
    }
}
