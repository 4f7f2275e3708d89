/*
 * Inflates the more-apps layout, binds its four ImageViews with ButterKnife and passes them, in
 * the order ads1 to ads4, with the host activity to LoadFirebase.updateMoreApps. The binding lives
 * from onCreateView to onDestroyView, so the view fields are usable only between those two calls.
 */
package pl.weldevo.pianos.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import pl.weldevo.pianounicorn.R;

public class MoreAppsFragment extends Fragment {

    @BindView(R.id.ads1)
    ImageView ads1;
    @BindView(R.id.ads2)
    ImageView ads2;
    @BindView(R.id.ads3)
    ImageView ads3;
    @BindView(R.id.ads4)
    ImageView ads4;
    private Unbinder unbinder;

    public static MoreAppsFragment newInstance() {
        return new MoreAppsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_apps_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Runs after bind, so the array holds the bound views rather than nulls.
        LoadFirebase.updateMoreApps(new ImageView[]{ads1, ads2, ads3, ads4}, getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
