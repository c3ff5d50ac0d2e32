package com.ixdeZo.dataSource.model

/**
 * GALLERY marks an image read from the device's media store; DUM a placeholder item.
 */
enum class ImageSource {
    GALLERY, DUM
}
