/*
 * Fragment showing the settings list: it inflates its layout, binds the ListView through
 * ButterKnife and attaches the adapter passed earlier to setAdapter. setAdapter must be called
 * before onCreateView, since the adapter is not kept in saved state.
 */
package pl.weldevo.pianos.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import pl.weldevo.pianounicorn.R;

public class SettingsFragment extends Fragment {

    private SettingsAdapter adapter;
    @BindView(R.id.settingsListView)
    ListView settingsListView;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        unbinder= ButterKnife.bind(this, view);
        settingsListView.setAdapter(adapter);
        return view;
    }

    public void setAdapter(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; an Unbinder can be unbound only once.
        unbinder.unbind();
    }
}
