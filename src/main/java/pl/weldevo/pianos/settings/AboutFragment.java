/*
 * Shows the about page by inflating about_fragment with attachToRoot false, since the fragment
 * manager adds the returned view to the container itself.
 */
package pl.weldevo.pianos.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.weldevo.pianounicorn.R;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_fragment, container, false);
    }
}
