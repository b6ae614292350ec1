// Stand-in for the WindMill SDK's waterfall filter: conditions on an ad source's fields, joined
// left to right by and / or; a source passes when the whole expression holds.
package com.velrilio.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WMWaterfallFilter {
    private final String placementId;
    private final List<Object[]> conditions = new ArrayList<>();
    private boolean or;

    public WMWaterfallFilter(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public WMWaterfallFilter and() {
        or = false;
        return this;
    }

    public WMWaterfallFilter or() {
        or = true;
        return this;
    }

    public WMWaterfallFilter in(String key, List<String> values) {
        return add(key, "in", values);
    }

    public WMWaterfallFilter equalTo(String key, String value) {
        return add(key, "=", Collections.singletonList(value));
    }

    public WMWaterfallFilter greaterThanEqual(String key, String value) {
        return add(key, ">=", Collections.singletonList(value));
    }

    public WMWaterfallFilter lessThanEqual(String key, String value) {
        return add(key, "<=", Collections.singletonList(value));
    }

    public WMWaterfallFilter greaterThan(String key, String value) {
        return add(key, ">", Collections.singletonList(value));
    }

    public WMWaterfallFilter lessThan(String key, String value) {
        return add(key, "<", Collections.singletonList(value));
    }

    private WMWaterfallFilter add(String key, String operator, List<String> values) {
        conditions.add(new Object[] {or, key, operator, values});
        or = false;
        return this;
    }

    /** Whether a source with these fields passes. */
    @SuppressWarnings("unchecked")
    public boolean passes(Map<String, String> fields) {
        boolean passes = true;
        for (int i = 0; i < conditions.size(); i++) {
            Object[] condition = conditions.get(i);
            boolean holds = holds(fields.get((String) condition[1]), (String) condition[2], (List<String>) condition[3]);
            passes = i == 0 ? holds : (Boolean) condition[0] ? passes || holds : passes && holds;
        }
        return passes;
    }

    private static boolean holds(String actual, String operator, List<String> values) {
        if (actual == null) return false;
        if (operator.equals("in")) return values.contains(actual);
        if (operator.equals("=")) return actual.equals(values.get(0));
        double difference = Double.parseDouble(actual) - Double.parseDouble(values.get(0));
        switch (operator) {
            case ">=": return difference >= 0;
            case "<=": return difference <= 0;
            case ">": return difference > 0;
            default: return difference < 0;
        }
    }
}
