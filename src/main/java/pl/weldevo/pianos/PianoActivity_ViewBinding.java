/*
 * Connects PianoActivity's fields and click methods to its layout. The constructor finds each
 * required view under the source view and stores it in the activity's field. It also attaches
 * DebouncingOnClickListeners that call the matching activity method. References to the clickable
 * views are kept here so unbind can detach their listeners. After unbind clears every field and
 * listener, a second unbind call throws IllegalStateException.
 */
package pl.weldevo.pianos;

import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.weldevo.pianos.keyboard.KeyboardView;
import pl.weldevo.pianounicorn.R;

/**
 * One instance serves one activity, from binding in onCreate until unbind.
 */
public class PianoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind also uses it to detect a second call.
   */
  private PianoActivity target;

  /**
   * This and the view fields below exist only so unbind can remove the click listener from each
   * bound view.
   */
  private View drawerMenuView;

  private View pianoAdButtonView;

  private View miniPianoLeftView;

  private View miniPianoLeftFastView;

  private View miniPianoRightView;

  private View miniPianoRightFastView;

  private View settingsButtonView;

  private View foldersButtonView;

  private View aboutUsMenuView;

  private View moreAppsMenuView;

  private View rateUsView;

  private View settingsMenuView;

  /**
   * findRequiredView throws when an id is missing from source; its error message names the field
   * or method it was looking for.
   */
  public PianoActivity_ViewBinding(final PianoActivity target, View source) {
    this.target = target;

    // This local is reused for each view that also gets a click listener.
    View view;
    target.keyboardView = Utils.findRequiredViewAsType(source, R.id.keyboardView, "field 'keyboardView'", KeyboardView.class);
    target.miniPianoLayout = Utils.findRequiredView(source, R.id.miniPianoLayout, "field 'miniPianoLayout'");
    target.shadowImage = Utils.findRequiredViewAsType(source, R.id.shadowImage, "field 'shadowImage'", ImageView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    // drawer_menu is bound both as a field and as a click target; castView checks it is a
    // ConstraintLayout, and a click on it calls closeDrawerMenu.
    view = Utils.findRequiredView(source, R.id.drawer_menu, "field 'drawerMenuLayout' and method 'closeDrawerMenu'");
    target.drawerMenuLayout = Utils.castView(view, R.id.drawer_menu, "field 'drawerMenuLayout'", ConstraintLayout.class);
    drawerMenuView = view;
    // ButterKnife's debouncing listener drops further clicks until its posted reset has run on the
    // main thread, so a fast double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.closeDrawerMenu();
      }
    });
    target.settingsFragmentLayout = Utils.findRequiredViewAsType(source, R.id.settingsFragmentLayout, "field 'settingsFragmentLayout'", FrameLayout.class);
    target.mainFragmentLayout = Utils.findRequiredViewAsType(source, R.id.mainFragmentLayout, "field 'mainFragmentLayout'", FrameLayout.class);
    target.settingsTitleTextView = Utils.findRequiredViewAsType(source, R.id.settingsTitleTextView, "field 'settingsTitleTextView'", TextView.class);
    target.playerStatusFirstTextView = Utils.findRequiredViewAsType(source, R.id.playerStatusFirstTextView, "field 'playerStatusFirstTextView'", TextView.class);
    target.playerStatusSecondTextView = Utils.findRequiredViewAsType(source, R.id.playerStatusSecondTextView, "field 'playerStatusSecondTextView'", TextView.class);
    target.likePlayerPianoStatusTextView = Utils.findRequiredViewAsType(source, R.id.likePlayerPianoStatusTextView, "field 'likePlayerPianoStatusTextView'", TextView.class);
    target.addPlayerPianoStatusImageView = Utils.findRequiredViewAsType(source, R.id.addSongPlayerPianoStatusImageVIew, "field 'addPlayerPianoStatusImageView'", ImageView.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.playButton, "field 'playPauseButton'", ImageView.class);
    target.stopButton = Utils.findRequiredViewAsType(source, R.id.stopButton, "field 'stopButton'", ImageView.class);
    target.recordButton = Utils.findRequiredViewAsType(source, R.id.recordButton, "field 'recordButton'", ImageView.class);
    target.learnToPlay = Utils.findRequiredViewAsType(source, R.id.learnToPlay, "field 'learnToPlay'", ImageView.class);
    target.multiAppsImageView = Utils.findRequiredViewAsType(source, R.id.multiAppsImageView, "field 'multiAppsImageView'", ImageView.class);
    // pianoAdButton is bound only for its click; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.pianoAdButton, "method 'pianoAdClick'");
    pianoAdButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.pianoAdClick();
      }
    });
    // The four arrow views all call movePianoClick with the clicked view, and that method tells
    // them apart by id.
    view = Utils.findRequiredView(source, R.id.miniPianoLeft, "method 'movePianoClick'");
    miniPianoLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.movePianoClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.miniPianoLeftFast, "method 'movePianoClick'");
    miniPianoLeftFastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.movePianoClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.miniPianoRight, "method 'movePianoClick'");
    miniPianoRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.movePianoClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.miniPianoRightFast, "method 'movePianoClick'");
    miniPianoRightFastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.movePianoClick(clickedView);
      }
    });
    // settingsButton opens the drawer through openDrawerMenu.
    view = Utils.findRequiredView(source, R.id.settingsButton, "method 'openDrawerMenu'");
    settingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openDrawerMenu();
      }
    });
    // foldersButton calls foldersButtonClick.
    view = Utils.findRequiredView(source, R.id.foldersButton, "method 'foldersButtonClick'");
    foldersButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.foldersButtonClick();
      }
    });
    // The three drawer menu images call openAbout, openMoreApps and openRateUs.
    view = Utils.findRequiredView(source, R.id.aboutUsMenuImageView, "method 'openAbout'");
    aboutUsMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.moreAppsMenuImageView, "method 'openMoreApps'");
    moreAppsMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openMoreApps();
      }
    });
    view = Utils.findRequiredView(source, R.id.rateUsImageView, "method 'openRateUs'");
    rateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openRateUs();
      }
    });
    // settingsMenuImageView opens the settings page through showSettings.
    view = Utils.findRequiredView(source, R.id.settingsMenuImageView, "method 'showSettings'");
    settingsMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showSettings();
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied and the field nulled before any other work, so a second unbind fails at the
    // check instead of running again.
    PianoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the bound fields drops the activity's references to the layout's views.
    target.keyboardView = null;
    target.miniPianoLayout = null;
    target.shadowImage = null;
    target.drawerLayout = null;
    target.drawerMenuLayout = null;
    target.settingsFragmentLayout = null;
    target.mainFragmentLayout = null;
    target.settingsTitleTextView = null;
    target.playerStatusFirstTextView = null;
    target.playerStatusSecondTextView = null;
    target.likePlayerPianoStatusTextView = null;
    target.addPlayerPianoStatusImageView = null;
    target.playPauseButton = null;
    target.stopButton = null;
    target.recordButton = null;
    target.learnToPlay = null;
    target.multiAppsImageView = null;

    // Each listener is removed so the views stop calling into the activity, then the stored
    // reference is dropped.
    drawerMenuView.setOnClickListener(null);
    drawerMenuView = null;
    pianoAdButtonView.setOnClickListener(null);
    pianoAdButtonView = null;
    miniPianoLeftView.setOnClickListener(null);
    miniPianoLeftView = null;
    miniPianoLeftFastView.setOnClickListener(null);
    miniPianoLeftFastView = null;
    miniPianoRightView.setOnClickListener(null);
    miniPianoRightView = null;
    miniPianoRightFastView.setOnClickListener(null);
    miniPianoRightFastView = null;
    settingsButtonView.setOnClickListener(null);
    settingsButtonView = null;
    foldersButtonView.setOnClickListener(null);
    foldersButtonView = null;
    aboutUsMenuView.setOnClickListener(null);
    aboutUsMenuView = null;
    moreAppsMenuView.setOnClickListener(null);
    moreAppsMenuView = null;
    rateUsView.setOnClickListener(null);
    rateUsView = null;
    settingsMenuView.setOnClickListener(null);
    settingsMenuView = null;
  }
}
