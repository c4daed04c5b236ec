/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing the clicked view through.
 */
package app.route.form

import android.view.View

class LambdaClickListener(private val listener: (View) -> Unit) : View.OnClickListener {
  override fun onClick(v: View) = listener.invoke(v)
}
