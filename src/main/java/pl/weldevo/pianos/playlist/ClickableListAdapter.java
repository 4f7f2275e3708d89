/*
 * Joins list adapter and item-click listener so one object fills both roles.
 */
package pl.weldevo.pianos.playlist;

import android.widget.AdapterView;
import android.widget.ListAdapter;

interface ClickableListAdapter extends AdapterView.OnItemClickListener, ListAdapter { }
