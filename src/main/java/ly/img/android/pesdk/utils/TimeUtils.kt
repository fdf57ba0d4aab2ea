/*
 * Converts an Int amount between time units, returning a Long.
 */
package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

fun Int.convert(from: TimeUnit, to: TimeUnit): Long = to.convert(toLong(), from)
