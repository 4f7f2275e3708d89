/*
 * A full-screen dialog fragment with a title, a message and up to two buttons, filled from package
 * fields that DialogFactory sets before it is shown. onCreateDialog removes the window title,
 * onCreateView inflates the layout, binds the views through ButterKnife and wires the buttons, and
 * onStart stretches the window over a transparent background. Each click dismisses first, then
 * plays a sound through the activity given by setActivity, then calls that button's listener.
 * Subclasses reuse these fields, the unbinder and the activity, but replace onCreateView.
 */
package pl.weldevo.pianos.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianounicorn.R;

public class CustomDialog extends DialogFragment {

    @BindView(R.id.dialogTitleTextView)
    TextView dialogTitleTextView;
    @BindView(R.id.firstButton)
    Button firstButton;
    @BindView(R.id.dialogTextView)
    TextView dialogTextView;
    @BindView(R.id.secondButton)
    Button secondButton;
    String title;
    String message;
    String firstButtonText;
    String secondButtonText;
    View.OnClickListener firstClickListener;
    View.OnClickListener secondClickListener;
    Unbinder unbinder;
    PianoActivity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();

        if (window != null) {
            // requestFeature must run before the window receives its content view, so it is done
            // here, before the fragment's view is attached.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Colour 0 is fully transparent ARGB, so only the layout's own background is
                // drawn.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment, container);
        unbinder = ButterKnife.bind(this, v);
        dialogTitleTextView.setText(title);
        dialogTextView.setText(message);
        firstButton.setText(firstButtonText);
        firstButton.setOnClickListener(view -> {
            dismiss();
            if (activity != null) {
                activity.playSound(18);
            }
            if (firstClickListener != null) {
                firstClickListener.onClick(view);
            }
        });
        // secondButton is bound as optional, so it is null when the layout lacks that id, and its
        // text and listener are then skipped.
        if (secondButton != null) {
            secondButton.setText(secondButtonText);
            secondButton.setOnClickListener(view -> {
                dismiss();
                if (activity != null) {
                    activity.playSound(19);
                }
                if (secondClickListener != null) {
                    secondClickListener.onClick(view);
                }
            });
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The activity reference is dropped with the view, so setActivity must be called again
        // before a new view can play sounds.
        activity = null;
        unbinder.unbind();
    }

    public void setActivity(PianoActivity activity) {
        this.activity = activity;
    }
}
