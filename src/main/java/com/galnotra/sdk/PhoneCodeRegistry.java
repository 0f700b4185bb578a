/*
 * Builds an in-memory list of regions from a raw text resource, one region per well-formed line,
 * and serves them by position or by country code. The list is filled only inside load and never
 * changed afterwards, so positions for size and get follow the order of lines in the file.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.util.LLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The regions and their phone codes, read from a raw list of "country,code,name" lines. */
public class PhoneCodeRegistry {
    private final List<Region> regions = new ArrayList<>();

    public static class PhoneCodeEntry {
        public final int code;
        public final String name;
        /** the ISO country code, e.g. CN */
        public final String country;

        public PhoneCodeEntry(int code, String name, String country) {
            this.code = code;
            this.name = name;
            this.country = country;
        }
    }

    /** an entry under the names RegionSelectActivity reads */
    public static class Region extends PhoneCodeEntry {
        /**
         * The same code and name under the field names the region screen reads, so each pair
         * always holds equal values.
         */
        public final int phoneCode;
        public final String regionName;

        public Region(int code, String name, String country) {
            super(code, name, country);
            this.phoneCode = code;
            this.regionName = name;
        }
    }

    public static PhoneCodeRegistry load(Context context, int rawId) {
        PhoneCodeRegistry registry = new PhoneCodeRegistry();
        // try-with-resources closes the reader, and with it the raw stream, even when a read
        // fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 3 keeps further commas inside the name, e.g. "CN,86,China,
                // mainland" gives country CN, code 86 and name "China, mainland".
                String[] fields = line.split(",", 3);
                // Lines with fewer than three fields, such as blank ones, are skipped; a code that
                // is not a number throws NumberFormatException, which is not caught here.
                if (fields.length == 3) {
                    registry.regions.add(new Region(Integer.parseInt(fields[1].trim()), fields[2].trim(), fields[0].trim()));
                }
            }
        } catch (IOException e) {
            // On an I/O error the regions read so far are kept and the partial registry is still
            // returned.
            LLog.w("PhoneCodeRegistry", "load", e);
        }
        return registry;
    }

    public int size() {
        return regions.size();
    }

    public Region get(int position) {
        return regions.get(position);
    }

    /** the region of a country code, or null */
    public Region findByRegion(String country) {
        for (Region region : regions) {
            // Case-insensitive and the first match wins, so "cn" finds the CN line; a null
            // argument matches nothing and gives null.
            if (region.country.equalsIgnoreCase(country)) {
                return region;
            }
        }
        return null;
    }
}
