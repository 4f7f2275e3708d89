/*
 * A CustomDialog variant with a text field. The second button reads the text, checks it with the
 * optional validator and, if it passes, dismisses the dialog and hands the text to
 * confirmListener. If it fails, the message line is replaced by the validator's error text and the
 * dialog stays open. The first button only dismisses.
 */
package pl.weldevo.pianos.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.weldevo.pianounicorn.R;

public class EditTextDialog extends CustomDialog {

    @BindView(R.id.editTextView)
    TextView editTextView;
    TextConfirmListener confirmListener;
    TextValidator validator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_text_dialog_fragment, container);
        // Because the dialog is not cancelable, back presses and outside taps leave it open.
        setCancelable(false);
        unbinder = ButterKnife.bind(this, v);
        dialogTitleTextView.setText(title);
        dialogTextView.setText(message);
        firstButton.setText(firstButtonText);
        firstButton.setOnClickListener(view -> {
            dismiss();
            if (activity != null) {
                activity.playSound(18);
            }
        });
        if (secondButton != null) {
            secondButton.setText(secondButtonText);
            secondButton.setOnClickListener(view -> {
                String textConfirmed = editTextView.getText().toString();
                if (isValid(textConfirmed)) {
                    dismiss();
                    if (activity != null) {
                        activity.playSound(20);
                    }

                    if (confirmListener != null) {
                        confirmListener.onTextConfirmed(textConfirmed);
                    }
                } else {
                    // This line is reached only when isValid returned false, which requires a
                    // non-null validator, so validator cannot be null here.
                    dialogTextView.setText(validator.getErrorText(textConfirmed));
                }
            });
        }
        return v;
    }

    private boolean isValid(String textConfirmed) {
        // A null validator accepts any text, an empty string included.
        return validator == null || validator.isValid(textConfirmed);
    }

    public interface TextConfirmListener {
        void onTextConfirmed(String text);
    }

    public interface TextValidator {
        boolean isValid(String text);
        String getErrorText(String text);
    }
}
