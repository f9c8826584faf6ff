/*
 * Value type for a frequency's id and name. It can pack a list of frequencies into one
 * comma-separated string of name,id pairs and unpack that string back into a list.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.List;

@AutoValue
public abstract class Frequency {
    /**
     * The arguments are id first, then name. That is the reverse of the order in the packed
     * string.
     */
    public static Frequency create(String id, String name) {
        return new AutoValue_Frequency(id, name);
    }

    public abstract String id();
    public abstract String name();

    /**
     * Produces name,id pairs joined by commas. For example, [("7","North"), ("9","South")] becomes
     * "North,7,South,9". An empty list gives "".
     */
    static String toStringList(List<Frequency> frequencies) {
        StringBuilder frequencyNames = new StringBuilder();
        for (Frequency frequency : frequencies) {
            if (frequencyNames.length() > 0) {
                frequencyNames.append(",");
            }
            frequencyNames.append(frequency.name());
            frequencyNames.append(",");
            frequencyNames.append(frequency.id());
        }
        return frequencyNames.toString();
    }

    /**
     * Reads items two at a time as name then id. For example, "North,7" gives one frequency with
     * id "7" and name "North". A trailing unpaired item is dropped, and "" yields an empty list.
     */
    static List<Frequency> fromStringList(String frequencies) {
        List<Frequency> result = new ArrayList<>();
        String[] items = frequencies.split(",");
        for (int i = 0 ; i < items.length - 1 ; i += 2) {
            result.add(create(items[i + 1], items[i]));
        }
        return result;
    }
}
