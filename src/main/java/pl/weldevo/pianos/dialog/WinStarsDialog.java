/*
 * A non-cancelable result dialog. Once its view is created, it lights starCount stars one after
 * another in starsLayout and plays a sound for each of the first three. The star timer is an
 * RxJava stream that is disposed in onStop. The button dismisses the dialog and calls the
 * callback.
 */
package pl.weldevo.pianos.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.player.SoundsManager;
import pl.weldevo.pianos.util.LanguageUtils;
import pl.weldevo.pianounicorn.R;

public class WinStarsDialog extends CustomDialog {


    @BindView(R.id.starsLayout)
    LinearLayout starsLayout;
    Callback callback;
    private int starCount;
    /**
     * This is assigned only when stars is positive, so it stays null for zero stars, which is why
     * onStop checks it.
     */
    private Disposable starsSubscription;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public WinStarsDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.end_play_stars_dialog, container);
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
        showStars(starCount, starsLayout);
        return v;
    }

    private void showStars(int stars, LinearLayout starsLayout) {
        if (getActivity() != null) {

            // The hosting activity must be a PianoActivity, or this cast throws
            // ClassCastException.
            SoundsManager soundsManager = ((PianoActivity) getActivity()).getSoundPlayer();

            // intervalRange emits 0 to stars - 1, the first value after 500 ms. The values arrive
            // on a timer thread, and observeOn moves them to the main thread for the view changes.
            // starsLayout needs at least stars children, each an ImageView.
            if (stars > 0) {
                // lights up one star every 500 ms
                starsSubscription = Observable.intervalRange(0L, stars, 500, 500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(starPosition -> {
                                    ((ImageView) starsLayout.getChildAt(starPosition.intValue())).setImageResource(R.drawable.loadtracks_star_2);
                                    // Positions start at zero and awardStar counts from one, so
                                    // with stars = 3 the calls are awardStar 1, 2 and 3 at 500,
                                    // 1000 and 1500 ms.
                                    awardStar(soundsManager, starPosition.intValue() + 1);
                                },
                                LanguageUtils.logError("WinStarsDialog.showStars: "));
            }
        }
    }

    private void awardStar(SoundsManager soundsManager, int star) {
        // Stars past the third light up silently, because no case matches them.
        switch (star) {
            case 1:
                soundsManager.playSound(109);
                break;
            case 2:
                soundsManager.playSound(110);
                break;
            case 3:
                soundsManager.playSound(111);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (starsSubscription != null) {
            // Disposing stops any stars not yet lit, and they are not restarted, because showStars
            // runs only from onCreateView.
            starsSubscription.dispose();
        }
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public interface Callback {
        void onConfirmed();
    }
}
