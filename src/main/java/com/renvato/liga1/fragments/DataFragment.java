/*
 * Keeps a page's list data and two flags, loading and error, and redraws from them on every
 * change; state set before the view exists is applied when onCreateView runs. Subclasses only turn
 * each item into its row text.
 */
package com.renvato.liga1.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zz.football.league.mex.pro.R;

import java.util.ArrayList;
import java.util.List;

// A list page that shows its data, a loading state, or a message.
public abstract class DataFragment extends Fragment {
    private List data;
    private boolean loading;
    private boolean error;
    private ListView list;
    private TextView message;
    private View progress;

    protected abstract String rowText(int position, Object item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        list = view.findViewById(R.id.list);
        message = view.findViewById(R.id.message);
        progress = view.findViewById(R.id.progress);
        render();
        return view;
    }

    public List getData() {
        return data;
    }

    /**
     * Casts to List, so any other type throws ClassCastException; clears both flags.
     */
    public void setData(Object data) {
        this.data = (List) data;
        loading = false;
        error = false;
        render();
    }

    /**
     * Keeps the error flag, but loading overrides it in render().
     */
    public void showLoading() {
        loading = true;
        render();
    }

    // SERVICE_NOT_AVAILABLE is the only code.
    public void showError(int code) {
        loading = false;
        error = true;
        render();
    }

    public void refresh() {
        loading = false;
        // Here empty data counts as an error. Example: setData with an empty list shows
        // no_information_available, while a later refresh() shows service_not_available.
        error = data == null || data.isEmpty();
        render();
    }

    private void render() {
        // Before onCreateView there are no views, so the call only keeps the state.
        if (list == null) {
            return;
        }
        boolean empty = data == null || data.isEmpty();
        boolean showList = !loading && !error && !empty;
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        list.setVisibility(showList ? View.VISIBLE : View.GONE);
        // The message shows whenever neither the spinner nor the list does.
        message.setVisibility(loading || showList ? View.GONE : View.VISIBLE);
        message.setText(error ? R.string.service_not_available : R.string.no_information_available);
        List<String> rows = new ArrayList<>();
        if (showList) {
            for (int i = 0; i < data.size(); i++) {
                rows.add(rowText(i, data.get(i)));
            }
        }
        // A new adapter is built on each call; while the list is hidden it gets no rows.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
