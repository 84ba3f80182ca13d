// Stand-in for the app's repackaged CanHub image cropper: the served one (com.canhub.cropper, artifact com.vanniktech:android-image-cropper) under the app's names.
@file:Suppress("DEPRECATION") // the served 4.6.0 marks its contract deprecated

package com.callavex.cropper

typealias CropImageContract = com.canhub.cropper.CropImageContract
typealias CropImageContractOptions = com.canhub.cropper.CropImageContractOptions
