// Stand-in for Anko's toast (org.jetbrains.anko), which no registry here serves: the one call
// MainActivity makes, showing a real short Toast.
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
