/*
 * A non-cancelable CustomDialog with one button that dismisses, plays a sound and then calls the
 * optional callback. It declares no bound views of its own, so ButterKnife falls back to
 * CustomDialog's binding. Its layout must therefore still contain the title, message and first
 * button ids.
 */
package pl.weldevo.pianos.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import pl.weldevo.pianounicorn.R;

public class SingleButtonDialog extends CustomDialog {

    Callback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.single_button_dialog_fragment, container);
        setCancelable(false);
        unbinder = ButterKnife.bind(this, v);
        dialogTitleTextView.setText(title);
        dialogTextView.setText(message);
        firstButton.setText(firstButtonText);
        firstButton.setOnClickListener(view -> {
            dismiss();
            if (activity != null) {
                activity.playSound(17);
            }
            if (callback != null) {
                callback.onConfirmed();
            }
        });
        return v;
    }

    public interface Callback {
        void onConfirmed();
    }
}
