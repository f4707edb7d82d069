/*
 * Holds two ordinal-indexed case tables. One is for LoginViewModel.SearchState, giving Searching,
 * HasResults and NoResults cases 1 to 3. The other is for LogSource.UploadResult, giving
 * NO_APP_INSTALLED_ERROR 1 and IO_ERROR 2.
 */
package com.prilavik.one.login.viewmodels;

import com.prilavik.one.common.LogSource;

/**
 * Case numbers for switches over the search state and the file opener's error type, indexed by ordinal.
 */
public final class SearchStateMapping {
    public static final int[] $SwitchMap$com$prilavik$one$login$viewmodels$SearchViewModel$SearchState = new int[LoginViewModel.SearchState.values().length];
    public static final int[] $SwitchMap$com$prilavik$one$common$FileOpener$ErrorType;

    static {
        $SwitchMap$com$prilavik$one$login$viewmodels$SearchViewModel$SearchState[LoginViewModel.SearchState.Searching.ordinal()] = 1;
        $SwitchMap$com$prilavik$one$login$viewmodels$SearchViewModel$SearchState[LoginViewModel.SearchState.HasResults.ordinal()] = 2;
        $SwitchMap$com$prilavik$one$login$viewmodels$SearchViewModel$SearchState[LoginViewModel.SearchState.NoResults.ordinal()] = 3;
        // This table is created inside the static block, so it must be built before its two
        // entries are set; unlisted constants stay 0.
        $SwitchMap$com$prilavik$one$common$FileOpener$ErrorType = new int[LogSource.UploadResult.values().length];
        $SwitchMap$com$prilavik$one$common$FileOpener$ErrorType[LogSource.UploadResult.NO_APP_INSTALLED_ERROR.ordinal()] = 1;
        $SwitchMap$com$prilavik$one$common$FileOpener$ErrorType[LogSource.UploadResult.IO_ERROR.ordinal()] = 2;
    }
}
