package ly.img.android.pesdk.kotlin_extension

/**
 * @return this value, but at least [minimum].
 */
infix fun Long.butMin(minimum: Long): Long = if (this < minimum) minimum else this

/**
 * @return this value, but at most [maximum].
 */
infix fun Long.butMax(maximum: Long): Long = if (this > maximum) maximum else this
