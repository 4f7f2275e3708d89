/*
 * Base for one settings row. It fills a spinner with its labels and restores the saved index from
 * the adapter's preferences, or the subclass default. On a user change it records the new index
 * and passes it to the subclass's onValueChanged. Subclasses decide what a change does and whether
 * to persist it through saveValue.
 */
package pl.weldevo.pianos.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import pl.weldevo.pianounicorn.R;

public abstract class SettingItem {
    private final SettingsAdapter settingsAdapter;
    private String title;
    private int selectedIndex;
    private String[] values;
    private final int prefKey;

    SettingItem(String title, String[] values, int prefKey, SettingsAdapter settingsAdapter) {
        this.title = title;
        this.values = values;
        this.prefKey = prefKey;
        this.settingsAdapter = settingsAdapter;
    }

    public String getTitle() {
        return title;
    }

    void bindSpinner(Spinner spinner) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(spinner.getContext(), R.layout.spinner_item, values);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // The index is loaded and cached before the listener is attached, so the callback Spinner
        // fires for the initial selection sees an equal index and does not re-apply the saved
        // value.
        selectedIndex = loadSavedValue();
        spinner.setSelection(selectedIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectedIndex != position) {
                    selectedIndex = position;
                    onValueChanged(selectedIndex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * getDefaultValue is used only when nothing is stored under this key.
     */
    private int loadSavedValue() {
        return settingsAdapter.getPrefInt(prefKey, getDefaultValue());
    }

    protected int getDefaultValue() {
        return 0;
    }

    void saveValue(int value) {
        settingsAdapter.setPrefInt(prefKey, value);
    }

    protected abstract void onValueChanged(int value);

    SettingsAdapter getSettingsAdapter() {
        return settingsAdapter;
    }
}
