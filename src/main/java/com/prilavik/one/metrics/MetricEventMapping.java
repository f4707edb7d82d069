/*
 * Gives each EventType constant's ordinal a case number: APP_STARTED 1, SCREEN_RENDER 2,
 * CONTROL_RENDER 3 and CONTROL_DATA_UPDATE 4. Constants not listed keep 0, and the array length
 * equals the constant count, so each ordinal is in range.
 */
package com.prilavik.one.metrics;

import com.prilavik.one.metrics.cache.EventType;

/**
 * Case numbers for switches over {@link EventType}, indexed by ordinal.
 */
public final class MetricEventMapping {
    public static final int[] $SwitchMap$com$prilavik$one$metrics$MetricEvent$EventType = new int[EventType.values().length];

    static {
        $SwitchMap$com$prilavik$one$metrics$MetricEvent$EventType[EventType.APP_STARTED.ordinal()] = 1;
        $SwitchMap$com$prilavik$one$metrics$MetricEvent$EventType[EventType.SCREEN_RENDER.ordinal()] = 2;
        $SwitchMap$com$prilavik$one$metrics$MetricEvent$EventType[EventType.CONTROL_RENDER.ordinal()] = 3;
        $SwitchMap$com$prilavik$one$metrics$MetricEvent$EventType[EventType.CONTROL_DATA_UPDATE.ordinal()] = 4;
    }
}
