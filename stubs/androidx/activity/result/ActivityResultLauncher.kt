// Stand-in for androidx.activity.result.ActivityResultLauncher: starts the request for a given input.
package androidx.activity.result

abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)
}
