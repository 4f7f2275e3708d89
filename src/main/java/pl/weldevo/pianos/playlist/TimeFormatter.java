/*
 * Formats a song's length as zero-padded minutes and seconds: 125 seconds gives 02:05, and minutes
 * are not capped at 59.
 */
package pl.weldevo.pianos.playlist;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class TimeFormatter 
{
	public static String formatDuration(ISongData songData) {
		int totalSeconds = songData.getLengthSeconds();

		long minutes = TimeUnit.SECONDS.toMinutes(totalSeconds);
		long seconds = totalSeconds - (minutes * 60);

		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
