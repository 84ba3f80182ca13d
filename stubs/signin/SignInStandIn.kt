// Stand-in for the Google sign-in service (not rebuilt): asks for a name and signs in under it.
package signin

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import android.widget.Toast

class SignInAccount(val id: String, val displayName: String, val photoUrl: String?)

object SignInStandIn {
    /** Shows the sign-in form; an empty name is refused with a message and the form stays open. */
    fun signIn(activity: Activity, onSignedIn: (SignInAccount) -> Unit) {
        val input = EditText(activity).apply { hint = "Your name" }
        val dialog = AlertDialog.Builder(activity)
            .setTitle("Sign in")
            .setView(input)
            .setPositiveButton("Sign in", null)
            .setNegativeButton("Cancel", null)
            .show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val name = input.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(activity, "Please enter a name", Toast.LENGTH_SHORT).show()
            } else {
                dialog.dismiss()
                onSignedIn(SignInAccount("local:" + name.lowercase(), name, null))
            }
        }
    }
}
