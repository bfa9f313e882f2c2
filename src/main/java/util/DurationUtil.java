package util;

public class DurationUtil {

    /**
     * A clip's length in whole minutes, a started minute counting as one.
     */
    public static long convertDuration(long seconds) {
        return (seconds + 59) / 60;
    }
}
