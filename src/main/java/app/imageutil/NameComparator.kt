package app.imageutil

import java.io.File

/** Orders paths by their file names. */
class NameComparator : Comparator<String> {
    override fun compare(first: String, second: String): Int =
        File(first).name.compareTo(File(second).name, ignoreCase = true)
}
