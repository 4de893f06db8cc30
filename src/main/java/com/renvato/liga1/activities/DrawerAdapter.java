/*
 * Feeds the navigation drawer's expandable list: groups are title strings, and each title keys a
 * list of Competition or Team children. filter() swaps in a narrowed copy of that map while
 * keeping the full one. Both row views show a white single-line label, and group rows also take an
 * icon looked up by title.
 */
package com.renvato.liga1.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renvato.liga1.model.Competition;
import com.renvato.liga1.model.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawerAdapter extends BaseExpandableListAdapter {
    private final List<String> groups;
    /**
     * The full map as passed in; it is never changed here, so clearing the filter can restore it.
     */
    private final HashMap<String, List<Object>> allChildren;
    /**
     * The map the list shows: either allChildren itself or a filtered copy.
     */
    private HashMap<String, List<Object>> children;

    public DrawerAdapter(Context context, List<String> groups, HashMap<String, List<Object>> children) {
        this.groups = groups;
        this.allChildren = children;
        this.children = children;
    }

    /**
     * Any child that is not a Competition is cast to Team.
     */
    private static String nameOf(Object child) {
        return child instanceof Competition ? ((Competition) child).getName() : ((Team) child).getName();
    }

    /**
     * Case-insensitive substring match on names; every group stays, possibly with an empty list.
     * Example: "am" keeps a team named "Gamma" but drops "Delta". Null or empty text restores the
     * full map.
     */
    public void filter(String text) {
        children = allChildren;
        if (text != null && !text.isEmpty()) {
            children = new HashMap<>();
            for (String key : allChildren.keySet()) {
                List<Object> kept = new ArrayList<>();
                for (Object item : allChildren.get(key)) {
                    if (nameOf(item).toLowerCase().contains(text.toLowerCase())) {
                        kept.add(item);
                    }
                }
                children.put(key, kept);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int group) {
        List<Object> list = children.get(groups.get(group));
        // A title with no key in the map counts as zero children.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int group) {
        return groups.get(group);
    }

    @Override
    public Object getChild(int group, int child) {
        return children.get(groups.get(group)).get(child);
    }

    @Override
    public long getGroupId(int group) {
        // Ids are plain positions and shift when filter() drops children, in line with
        // hasStableIds() returning false.
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }

    // Both row layouts are a single TextView.
    private TextView row(View convertView, ViewGroup parent, int layout, String text) {
        // A recycled convertView is reused as is, so the text and color are set again on each
        // call.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        row.setTextColor(Color.WHITE);
        row.setText(text);
        return row;
    }

    @Override
    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
        String title = groups.get(group);
        TextView row = row(convertView, parent, android.R.layout.simple_expandable_list_item_1, title);
        // A title without an entry gives 0, which clears the left drawable instead of failing when
        // unboxing null.
        Integer icon = Liga1MainActivity.drawerIcons.get(title);
        row.setCompoundDrawablesWithIntrinsicBounds(icon == null ? 0 : icon, 0, 0, 0);
        return row;
    }

    @Override
    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(convertView, parent, android.R.layout.simple_list_item_1, nameOf(getChild(group, child)));
    }
}
