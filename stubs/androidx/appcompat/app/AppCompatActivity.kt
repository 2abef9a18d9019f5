// Stand-in for androidx.appcompat.app.AppCompatActivity (androidx appcompat and activity): a platform
// Activity with registerForActivityResult, which hands the launch to startActivityForResult and the
// result from onActivityResult to the callback.
package androidx.appcompat.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

open class AppCompatActivity : Activity() {
    private val resultCallbacks = mutableListOf<(Int, Intent?) -> Unit>()

    fun registerForActivityResult(
        contract: ActivityResultContracts.GetContent,
        callback: (Uri?) -> Unit
    ): ActivityResultLauncher<String> {
        val requestCode = resultCallbacks.size
        resultCallbacks.add { resultCode, data -> callback(contract.parseResult(resultCode, data)) }
        return object : ActivityResultLauncher<String>() {
            override fun launch(input: String) {
                startActivityForResult(contract.createIntent(input), requestCode)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultCallbacks.getOrNull(requestCode)?.invoke(resultCode, data)
    }
}
