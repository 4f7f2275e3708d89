/*
 * Static builders for the four dialog types. Each one creates the fragment, writes its
 * package-private text and callback fields directly, and returns it typed as CustomDialog for the
 * caller to show. None of them sets the activity, so button sounds play only if the caller also
 * calls setActivity.
 */
package pl.weldevo.pianos.dialog;

import android.view.View;

public class DialogFactory {

    public static CustomDialog createSimpleDialog(String title,
                                                  String message,
                                                  String firstButtonText,
                                                  String secondButtonText,
                                                  View.OnClickListener firstClickListener,
                                                  View.OnClickListener secondClickListener) {
        CustomDialog dialog = new CustomDialog();

        dialog.title = title;
        dialog.message = message;
        dialog.firstButtonText = firstButtonText;
        dialog.secondButtonText = secondButtonText;
        dialog.firstClickListener = firstClickListener;
        dialog.secondClickListener = secondClickListener;

        return dialog;
    }

    /**
     * Here the first button only dismisses. The typed text reaches confirmListener through the
     * second button, once validator accepts it or when validator is null.
     */
    public static CustomDialog createEditTextDialog(String title, String message, String firstButtonText, String secondButtonText, EditTextDialog.TextConfirmListener confirmListener, EditTextDialog.TextValidator validator) {
        EditTextDialog dialog = new EditTextDialog();

        dialog.title = title;
        dialog.message = message;
        dialog.firstButtonText = firstButtonText;
        dialog.secondButtonText = secondButtonText;
        dialog.confirmListener = confirmListener;
        dialog.validator = validator;

        return dialog;
    }

    /**
     * SingleButtonDialog wires only the first button, so no second text or listener is set.
     */
    public static CustomDialog createSingleButtonDialog(String title, String message, String firstButtonText, SingleButtonDialog.Callback callback) {
        SingleButtonDialog dialog = new SingleButtonDialog();

        dialog.title = title;
        dialog.message = message;
        dialog.firstButtonText = firstButtonText;
        dialog.callback = callback;

        return dialog;
    }

    public static CustomDialog createWinStarsDialog(String title, String message, int stars, String firstButtonText, WinStarsDialog.Callback callback) {

        WinStarsDialog dialog = new WinStarsDialog();

        dialog.title = title;
        dialog.message = message;
        dialog.firstButtonText = firstButtonText;
        // starCount is private, so it is set through the setter. This value fixes how many stars
        // light up when the view is created.
        dialog.setStarCount(stars);
        dialog.callback = callback;

        return dialog;
    }
}
