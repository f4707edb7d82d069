/*
 * Gives each MicroAppRepository.LoadState constant's ordinal a case number, from LOADING as 1
 * through DONE, ERROR and PARSER_ERROR to TIMEOUT as 5; any other constant keeps 0 and so matches
 * no case.
 */
package com.prilavik.one.microapp.view.ui;

/**
 * Case numbers for switches over the loader's load state, indexed by ordinal.
 */
public final class LoadStateMapping {
    /**
     * Sized to the constant count, so any LoadState ordinal is a valid index even if its entry
     * stays 0.
     */
    public static final int[] $SwitchMap$com$prilavik$one$remote$loader$ResourceLoader$LoadState = new int[com.prilavik.one.microapp.dataaccess.MicroAppRepository.LoadState.values().length];

    static {
        $SwitchMap$com$prilavik$one$remote$loader$ResourceLoader$LoadState[com.prilavik.one.microapp.dataaccess.MicroAppRepository.LoadState.LOADING.ordinal()] = 1;
        $SwitchMap$com$prilavik$one$remote$loader$ResourceLoader$LoadState[com.prilavik.one.microapp.dataaccess.MicroAppRepository.LoadState.DONE.ordinal()] = 2;
        $SwitchMap$com$prilavik$one$remote$loader$ResourceLoader$LoadState[com.prilavik.one.microapp.dataaccess.MicroAppRepository.LoadState.ERROR.ordinal()] = 3;
        $SwitchMap$com$prilavik$one$remote$loader$ResourceLoader$LoadState[com.prilavik.one.microapp.dataaccess.MicroAppRepository.LoadState.PARSER_ERROR.ordinal()] = 4;
        $SwitchMap$com$prilavik$one$remote$loader$ResourceLoader$LoadState[com.prilavik.one.microapp.dataaccess.MicroAppRepository.LoadState.TIMEOUT.ordinal()] = 5;
    }
}
