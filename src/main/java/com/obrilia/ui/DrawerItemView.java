/*
 * Looks up a drawer row's label TextView once, at construction, so each later bind only copies a
 * DrawerItem's label into it without repeating the lookup.
 */
package com.obrilia.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obrilia.R;
import com.obrilia.model.DrawerItem;

public class DrawerItemView {
    private TextView label;

    public DrawerItemView(View view) {
        label = (TextView) view.findViewById(R.id.drawer_menu_item_label);
    }

    public void bind(Context context, DrawerItem item) {
        label.setText(item.label);
    }
}
