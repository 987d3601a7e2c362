/*
 * Callback receiving a photo's position and its PhotosLarge entry on a click.
 */
package com.fenlelia.adapter

import com.fenlelia.model.PhotosLarge

interface UserProfileDetailImage {
    fun onClickOnUserProfileDetailImage(position: Int, photosDTO: PhotosLarge)
}
