/*
 * Lists apps whose cache and data can be cleared, each row with a checkbox, a name, an icon and
 * the combined size of internal and external cache and data. Selection lives only in each
 * AppInfo's selected flag. The row checkbox writes it, selectAll sets it for every app and
 * redraws, and the two size methods read it to total the selected apps.
 */
package br.com.lanvato.booster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.utils.SizeFormatter;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CacheCleanAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> apps;

    public CacheCleanAdapter(Context context, List<AppInfo> apps){
        this.context = context;
        this.apps = apps;
    }

    /**
     * Only internal cache counts here, so a selected app with 10 internal and 5 external cache
     * adds 10.
     */
    public long getSelectedCacheSize(){

        long selectedSize = 0;

        for (AppInfo appInfo : apps) {
            selectedSize += (appInfo.isSelected() ? appInfo.getCacheSize() : 0);
        }

        return selectedSize;
    }

    public void selectAll(boolean selected){

        for (AppInfo appInfo : apps) {
            appInfo.setSelected(selected);
        }

        // Rows read the flag only when they are drawn, so the boxes show the new state only after
        // this redraw.
        notifyDataSetChanged();

    }

    public long getSelectedTotalSize(){
        long totalSize = 0;
        for (AppInfo appInfo : apps) {
            // With cache 10, external cache 5, data 100 and external data 0, a selected app adds
            // 115, the same sum its row shows.
            totalSize += appInfo.isSelected() ? (appInfo.getExternalCacheSize() + appInfo.getCacheSize()) : 0;
            totalSize += appInfo.isSelected() ? (appInfo.getExternalDataSize() + appInfo.getDataSize()) : 0;
        }
        return totalSize;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        final AppInfo appInfo = apps.get(i);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated each time and the passed view is not reused. So no earlier
        // listener is present when setChecked runs below, before the listener is attached.
        view = inflater.inflate(R.layout.clean_memory_item, null);

        CheckBox checkBox =  (CheckBox) view.findViewById(R.id.checkbox);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView size = (TextView) view.findViewById(R.id.size);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);

        // Seting ui values

        checkBox.setChecked(appInfo.isSelected());
        title.setText(appInfo.getAppname());

        Picasso.with(context)
         .load(appInfo.getIconUri())
         .placeholder(R.drawable.ic_android)
         .into(iconView);

        size.setText(SizeFormatter.format((appInfo.getExternalCacheSize() + appInfo.getCacheSize() + appInfo.getExternalDataSize() + appInfo.getDataSize()), 0));

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                appInfo.setSelected(isChecked);
            }
        });

        return view;
    }
}
