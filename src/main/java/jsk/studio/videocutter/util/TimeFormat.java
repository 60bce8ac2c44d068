package jsk.studio.videocutter.util;

import java.util.Locale;

public class TimeFormat {

    /**
     * Milliseconds as mm:ss, with hours in front from one hour on: 65000 gives "01:05" and
     * 3725000 gives "01:02:05".
     */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
