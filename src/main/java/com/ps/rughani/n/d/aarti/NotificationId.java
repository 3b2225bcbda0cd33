/*
 * Fixed integer codes for the arti notification slots, compared against the alarm extra.
 */
package com.ps.rughani.n.d.aarti;

enum NotificationId {
    INVALID(0),
    MIDDAY(1),
    MORNING(2),
    EVENING(3);

    private final int mNotificationId;

    NotificationId(int module) {
        mNotificationId = module;
    }

    public int getInt() {
        return mNotificationId;
    }
}
