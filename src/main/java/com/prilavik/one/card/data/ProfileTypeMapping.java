package com.prilavik.one.card.data;

import com.prilavik.one.profile.models.ProfileType;

/**
 * Case numbers for switches over {@link ProfileType}, indexed by ordinal.
 */
public final class ProfileTypeMapping {
    /**
     * Only CHANNEL and USER get case numbers. Any other profile type reads 0 and matches no case.
     */
    public static final int[] $SwitchMap$com$prilavik$one$profile$models$ProfileType = new int[ProfileType.values().length];

    static {
        $SwitchMap$com$prilavik$one$profile$models$ProfileType[ProfileType.CHANNEL.ordinal()] = 1;
        $SwitchMap$com$prilavik$one$profile$models$ProfileType[ProfileType.USER.ordinal()] = 2;
    }
}
