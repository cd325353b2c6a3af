// Stand-in for the in-app billing helper, a billing service that is not rebuilt here. Nothing
// creates one; MainActivity only disposes of it.
package com.pelveza.rssreader.util

class IabHelper {
    /**
     * This is empty here, while the real helper unbinds its billing service.
     */
    fun dispose() {
    }
}
