/*
 * Turns a duration into text made of number and unit pairs separated by spaces, largest unit
 * first, using unit labels the caller passes in. minutesToFormat splits a raw minute count on its
 * own. secondsToFormat reads days, hours, minutes and seconds that ValidFor has already split.
 * Both leave out any part that is zero.
 */
package online.lanvavex.app.utils

import java.util.concurrent.TimeUnit

import online.lanvavex.app.widgets.CarCard.ValidFor

class TimeFormatter {
    companion object {
        fun minutesToFormat(minutes: Int, daysShorten: String, hoursShorten: String, minutesShorten: String): String {
            // Zero or a negative count returns the bare "0" with no unit label.
            if (minutes <= 0)
                return "0"
            val seconds = TimeUnit.MINUTES.toSeconds(minutes.toLong())
            val days = TimeUnit.SECONDS.toDays(seconds)
            // For 1505 minutes: seconds is 90300, days is 1, total hours is 25, so hours is 25 -
            // 24 = 1.
            val hours = TimeUnit.SECONDS.toHours(seconds) - days * 24
            // This continues the 1505 example: total minutes 1505 minus 25 * 60 leaves 5, so the
            // result is "1 d 1 h 5 m" with those labels.
            val minute = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.SECONDS.toHours(seconds) * 60
            var format = ""
            if (days > 0)
                format = days.toString() + " " + daysShorten

            if (hours > 0) {
                if (format.isNotEmpty())
                    format += " "

                format += hours.toString() + " " + hoursShorten
            }

            if (minute > 0) {
                if (format.isNotEmpty())
                    format += " "

                format += minute.toString() + " " + minutesShorten
            }

            return format
        }

        fun secondsToFormat(
            vf: ValidFor, daysShorten: String,
            hoursShorten: String, minutesShorten: String,
            secondsShorten: String
        ): String {
            val seconds = vf.seconds
            val days = vf.days
            val hours = vf.hours
            val minutes = vf.minutes
            var format = ""
            // Seconds are shown only when days, hours and minutes are all zero, so 0/0/0/45 gives
            // "45" plus the seconds label.
            if (days + hours + minutes > 0) {
                if (days > 0)
                    format = days.toString() + " " + daysShorten
                if (hours > 0) {
                    if (format.isNotEmpty())
                        format += " "
                    format += hours.toString() + " " + hoursShorten
                }

                if (minutes > 0) {
                    if (format.isNotEmpty())
                        format += " "

                    format += minutes.toString() + " " + minutesShorten
                }
            } else if (seconds > 0) {
                if (format.isNotEmpty())
                    format += " "
                format += seconds.toString() + " " + secondsShorten
            } else {
                // When every part is zero, the result is "< " followed by the minute label, which
                // reads as less than one minute.
                format = "< " + minutesShorten
            }
            return format
        }
    }
}
