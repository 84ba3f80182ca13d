// Stand-in for FishBun's picker screen (FishBun is not served): hands the picking to the system's image picker.
package com.callavex.fishbun.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

/** Opens the system picker for images, holds the min/max counts and returns the picked URIs as "intent_path". */
class PickerActivity : AppCompatActivity() {
    private val systemPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onPicked)
    private val minCount get() = intent.getIntExtra(EXTRA_MIN, 1)
    private val maxCount get() = intent.getIntExtra(EXTRA_MAX, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        if (savedInstanceState == null) openSystemPicker()
    }

    private fun openSystemPicker() {
        systemPicker.launch(
            Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        )
    }

    /** Too few or too many: says so and opens the system picker again. Cancelled: RESULT_CANCELED. */
    private fun onPicked(result: ActivityResult) {
        val data = result.data
        if (result.resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val uris = ArrayList<Uri>()
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        if (uris.isEmpty()) data.data?.let { uris.add(it) }
        // The system picker takes no maximum, so counts are checked only after it returns, and a
        // wrong count drops the whole pick; FishBun checks the limit on its own grid as images are
        // tapped.
        val refusal = when {
            uris.size < minCount -> intent.getStringExtra(EXTRA_TOO_FEW) ?: "Select at least $minCount images"
            uris.size > maxCount -> intent.getStringExtra(EXTRA_TOO_MANY) ?: "Select at most $maxCount images"
            else -> null
        }
        if (refusal != null) {
            Toast.makeText(this, refusal, Toast.LENGTH_SHORT).show()
            openSystemPicker()
            return
        }
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_PATHS, uris))
        finish()
    }

    companion object {
        const val EXTRA_PATHS = "intent_path"
        const val EXTRA_MIN = "fishbun_min"
        const val EXTRA_MAX = "fishbun_max"
        const val EXTRA_TITLE = "fishbun_title"
        const val EXTRA_TOO_FEW = "fishbun_too_few"
        const val EXTRA_TOO_MANY = "fishbun_too_many"
        const val EXTRA_AD_IDS = "fishbun_ad_ids"
    }
}
