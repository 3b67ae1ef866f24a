/*
 * Gets a picture's Uri from the gallery or the camera and passes it to onPicked. choosePicture
 * opens the gallery directly or offers both. The camera first needs the CAMERA permission, and the
 * host must forward the permission result to handlePermission, which opens the camera once access
 * is granted. The host must also forward its activity results to handleActivityResult. A gallery
 * pick arrives as a Uri, while the camera's bitmap is saved as a JPEG in the cache and passed on
 * as a file Uri. Every request goes through the fragment when one is given, otherwise through the
 * activity.
 */
package com.fensaria.a360malls.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileOutputStream

/**
 * Picks a picture from the gallery or, when allowed, the camera, and hands its Uri on. The host
 * passes its permission and activity results to handlePermission and handleActivityResult.
 */
class ImagePicker(
    private val activity: Activity,
    private val fragment: Fragment? = null,
    private val onPicked: (Uri) -> Unit
) {
    /**
     * The host must route results under these request codes here; results under any other code are
     * ignored.
     */
    companion object {
        const val REQUEST_GALLERY = 2101
        const val REQUEST_CAMERA = 2102
        const val REQUEST_CAMERA_PERMISSION = 2103
    }

    /**
     * With withCamera the user chooses between gallery and camera; otherwise the gallery opens.
     */
    fun choosePicture(withCamera: Boolean) {
        if (!withCamera) {
            openGallery()
            return
        }
        AlertDialog.Builder(activity)
            .setTitle("Choose Picture")
            .setItems(arrayOf("Gallery", "Camera")) { _, which ->
                if (which == 0) openGallery() else openCamera()
            }
            .show()
    }

    fun handlePermission(requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) return
        // An empty result array, as when the request is interrupted, is treated as a refusal.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            showToastMessage("Camera permission is needed to take a photo.")
        }
    }

    fun handleActivityResult(resultCode: Int, requestCode: Int, data: Intent?) {
        // A cancelled pick or photo passes nothing on.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_GALLERY -> data?.data?.let(onPicked)
            // No output file is given to the camera, so the picture returns as a bitmap in the
            // "data" extra; when that extra is missing, nothing is passed on.
            REQUEST_CAMERA -> (data?.extras?.get("data") as Bitmap?)?.let { onPicked(save(it)) }
        }
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        start(Intent.createChooser(intent, "Choose Picture"), REQUEST_GALLERY)
    }

    private fun openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (fragment != null) {
                fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            }
            // The camera opens later from handlePermission, once the user allows it.
            return
        }
        start(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
    }

    /**
     * Results come back to whichever of fragment or activity started the request, so the host that
     * receives them must forward them to handleActivityResult.
     */
    private fun start(intent: Intent, requestCode: Int) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The camera's picture, kept in the cache folder so that it has a Uri like a gallery pick.
     */
    private fun save(bitmap: Bitmap): Uri {
        // The current time in milliseconds gives each saved picture its own file name.
        val file = File(activity.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
        // The bitmap is saved as a JPEG at quality 90 of 100; use closes the stream even when
        // compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }
}
