// Stand-in for androidx.appcompat.app.AlertDialog: its Builder is the platform AlertDialog.Builder.
package androidx.appcompat.app

import android.content.Context

object AlertDialog {
    class Builder(context: Context) : android.app.AlertDialog.Builder(context)
}
