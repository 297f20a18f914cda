package com.renvivex.sports.draftkit.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.model.SettingsItem;

/**
 * Rows of a settings list, one per SettingsItem in list order, so a list position is also the
 * item's index in the caller's list. The item type is the view type: HEADER uses
 * settings_item_header_1, ITEM_1 and ITEM_1_LIGHT_TEXT_COLOR use settings_item_1 (the latter with
 * light, small text), ITEM_2 uses the two-line settings_item_2. Headers cannot be clicked.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsItem> {

    public SettingsAdapter(Context context) {
        // Resource 0 because getView inflates its own layout for each item type.
        super(context, 0);
    }

    /**
     * Fields an item type does not use stay null.
     */
    static class ViewHolder {
        TextView text;
        TextView value;
        ImageView icon;
    }

    @Override
    public int getViewTypeCount() {
        // Item types are 0 to 3: HEADER, ITEM_1, ITEM_1_LIGHT_TEXT_COLOR, ITEM_2.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHeader();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SettingsItem item = getItem(position);

        // ListView hands back only a view of the same item type, so the holder has that type's
        // fields.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder vh = new ViewHolder();
            switch (item.getItemType()) {
                case SettingsItem.HEADER:
                    view = inflater.inflate(R.layout.settings_item_header_1, parent, false);
                    vh.text = (TextView) view.findViewById(R.id.settings_header_title);
                    break;
                case SettingsItem.ITEM_2:
                    view = inflater.inflate(R.layout.settings_item_2, parent, false);
                    vh.text = (TextView) view.findViewById(R.id.settings_text);
                    vh.value = (TextView) view.findViewById(R.id.settings_value);
                    break;
                default:
                    view = inflater.inflate(R.layout.settings_item_1, parent, false);
                    vh.text = (TextView) view.findViewById(R.id.settings_text);
                    vh.value = (TextView) view.findViewById(R.id.settings_value);
                    vh.icon = (ImageView) view.findViewById(R.id.settings_icon);
                    if (item.getItemType() == SettingsItem.ITEM_1_LIGHT_TEXT_COLOR) {
                        vh.text.setTextColor(getContext().getResources().getColor(R.color.settings_item_text_light));
                        vh.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsItem.TEXT_LIGHT_SIZE);
                    }
                    break;
            }
            view.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) view.getTag();
        // A header's text can be null, which shows an empty header.
        vh.text.setText(item.getText());
        if (vh.value != null) {
            vh.value.setText(item.getValue());
        }
        if (vh.icon != null) {
            if (item.getIconResId() != 0) {
                vh.icon.setImageResource(item.getIconResId());
                vh.icon.setVisibility(View.VISIBLE);
            } else {
                vh.icon.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
