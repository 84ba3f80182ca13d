/*
 * Dismisses the clicked dialog according to an action code fixed at construction; which button was
 * pressed is ignored.
 */
package app.adapters;

import android.content.DialogInterface;
public final  class DialogDismissListener implements DialogInterface.OnClickListener{
    /**
     * Codes 0 to 2 dismiss with a null check and catch exceptions, 3 and 5 dismiss directly, and
     * 4, 6 and any other value do nothing.
     */
    public final int action;

    public DialogDismissListener(int action){
        this.action = action;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // Any exception thrown by dismiss is printed rather than propagated, so the click
                // handler returns normally.
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1:
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                dialog.dismiss();
                break;
            // Codes 4 and 6 leave the dialog as it is.
            case 4:
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                break;

            default:
        }
    }
}
