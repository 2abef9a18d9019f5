// Stand-in for androidx.activity.result.contract.ActivityResultContracts: GetContent picks content of a
// MIME type through ACTION_GET_CONTENT and answers its Uri, or null when nothing was picked.
package androidx.activity.result.contract

import android.app.Activity
import android.content.Intent
import android.net.Uri

class ActivityResultContracts {
    class GetContent {
        fun createIntent(input: String): Intent =
            Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(input)

        fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            if (resultCode == Activity.RESULT_OK) intent?.data else null
    }
}
