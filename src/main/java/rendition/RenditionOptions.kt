package rendition

/**
 * Maps the options shown in the rendition menu to the rendition names the videos use.
 */
object RenditionOptions {

    /**
     * "Auto" in any case becomes "AUTO", the name of the streaming rendition; labels such as
     * "720p" already are names and come back unchanged.
     */
    @JvmStatic
    fun getRenditionOptionToName(option: String): String {
        // Only "auto" in any letter case is changed; every other option passes through untouched.
        return if (option.equals("AUTO", ignoreCase = true)) "AUTO" else option
    }
}
