package com.ps.rughani.n.d.aarti;

class Utils {
    /**
     * Splits an "HH:MM" time string into {hour, minute}.
     */
    static int[] getTimeFromTimeString(String time) {
        // Spaces round each part are trimmed, so "06 : 05" gives {6, 5}; with no colon this
        // throws.
        String[] parts = time.split(":");
        return new int[] {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
    }
}
