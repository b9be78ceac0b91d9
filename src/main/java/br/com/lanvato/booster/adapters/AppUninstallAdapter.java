/*
 * Shows apps for uninstall in an expandable list, with one group row per app holding a size line
 * and a checkbox, and one child row holding package, version and storage details. Selection is
 * kept in step in two places: each AppInfo's selected flag, which the size and count methods read,
 * and the selected array, which the group row reads to redraw its checkbox. A stored
 * checked-change writes both and then reports the row position to the ProgressCallback, so the
 * caller can re-read the totals. The checkbox's click and checked-change listeners together cap
 * the selection at 10 apps.
 */
package br.com.lanvato.booster.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.callback.ProgressCallback;
import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.utils.SizeFormatter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter Responsável por gerenciar a lista de apps instalado
 */

public class AppUninstallAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private List<AppInfo> apps;
    /**
     * Indexed by group position, mirroring each AppInfo's selected flag for drawing the checkbox.
     */
    private boolean[] selected;
    /**
     * Told the group position after every stored checked-change, so it should be set through
     * setListener before rows are shown.
     */
    private ProgressCallback listener;

    public AppUninstallAdapter(Activity activity, List<AppInfo> apps) {
        this.activity = activity;
        this.apps = apps;
        // Sized once from the list at construction, each flag as its AppInfo is selected, so a
        // new adapter for a search or a sort draws the boxes already ticked. Positions past this
        // length throw on access.
        this.selected = new boolean[apps.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = apps.get(i).isSelected();
        }
    }

    /**
     * Função responsável por retornar o tamanho total de arquivos selecionados para
     * serem removidos
     */
    public long getSelectedSize(){

        long total = 0;

        for (AppInfo app : apps) {
            // Unselected apps add 0, so selected apps of 10 and 25 plus an unselected one of 40
            // give 35.
            total += app.isSelected() ? app.getSize() : 0;
        }

        return total;
    }

    /**
     * Função responsável por definir o listener notificado a cada mudança de seleção
     */
    public void setListener(ProgressCallback listener) {
        this.listener = listener;
    }

    /**
     * Função responsável por retornar o tamanho de todos os apps
     */
    public long getTotalSize(){

        long total = 0;

        for (AppInfo app : this.apps) {
            // Every app counts here, whether selected or not.
            total += app.getSize();
        }

        return total;
    }

    /**
     * Returns number of apps selected
     */
    public int getSelectedCount(){

        int selected = 0;

        for (AppInfo appInfo : apps) {
            // Counts the AppInfo flags, not the selected array, and the 10-app cap in getGroupView
            // reads this count.
            selected += appInfo.isSelected() ? 1 : 0;
        }

        return selected;
    }

    /**
     * Returns the list of selected apps
     */
    public ArrayList<AppInfo> getSelectedApps(){

        ArrayList<AppInfo> selectedApps = new ArrayList<>();

        for (AppInfo appInfo : apps) {
            if(appInfo.isSelected()){
                selectedApps.add(appInfo);
            }
        }

        return selectedApps;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has a single child, so the child's data is the group's app and childPosition
        // is ignored.
        return apps.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This is always 0, since getChildrenCount returns 1.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, final ViewGroup parent) {

        final AppInfo appInfo = (AppInfo) getChild(groupPosition, childPosition);
        // A passed-in view is reused, but its fields are looked up again on each bind because no
        // holder is kept.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.manager_app_item_child, null);
        }

        TextView packageName    = (TextView) view.findViewById(R.id.package_name);
        TextView versionName    = (TextView) view.findViewById(R.id.version_name);
        TextView versionCode    = (TextView) view.findViewById(R.id.version_code);
        TextView packageSize    = (TextView) view.findViewById(R.id.package_size);
        TextView dataSize       = (TextView) view.findViewById(R.id.data_size);
        TextView cacheSize      = (TextView) view.findViewById(R.id.cache_size);
        TextView externalPackageSize = (TextView) view.findViewById(R.id.external_package_size);
        TextView externalCacheSize   = (TextView) view.findViewById(R.id.external_cache_size);
        TextView externalDataSize    = (TextView) view.findViewById(R.id.external_data_size);
        TextView externalMediaSize   = (TextView) view.findViewById(R.id.external_media_size);
        TextView apkExtensionSize    = (TextView) view.findViewById(R.id.apk_extension_size);

        TextView moreDetails    = (TextView) view.findViewById(R.id.more_details);
        moreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI tells the system details screen which app to open.
                intent.setData(Uri.parse("package:" + appInfo.getPackageName()));
                activity.startActivity(intent);
            }
        });

        // Setting values
        packageName.setText(appInfo.getPackageName());
        versionName.setText(appInfo.getVersionName());
        versionCode.setText(String.valueOf(appInfo.getVersionCode()));

        packageSize.setText(SizeFormatter.format(appInfo.getCodeSize(), 0));
        dataSize.setText(SizeFormatter.format(appInfo.getDataSize(), 0));
        cacheSize.setText(SizeFormatter.format(appInfo.getCacheSize(), 0));

        externalPackageSize.setText(SizeFormatter.format(appInfo.getExternalCodeSize(), 0));
        externalCacheSize.setText(SizeFormatter.format(appInfo.getExternalCacheSize(), 0));
        externalDataSize.setText(SizeFormatter.format(appInfo.getExternalDataSize(), 0));
        externalMediaSize.setText(SizeFormatter.format(appInfo.getExternalMediaSize(), 0));
        apkExtensionSize.setText(SizeFormatter.format(appInfo.getExternalObbSize(), 0));

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The one child is the expanded detail panel for the app.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return apps.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        try {
            // A null list yields 0 groups instead of throwing.
            return apps.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        GroupHolder holder;

        if(view == null){
            view = activity.getLayoutInflater().inflate(R.layout.manager_app_item, null);
            holder = new GroupHolder();

            holder.title = (TextView) view.findViewById(R.id.title);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);

            view.setTag(holder);
        }else{
            holder = (GroupHolder) view.getTag();
        }

        final AppInfo appInfo = apps.get(groupPosition);
        // A null entry leaves a recycled row showing whatever its previous position drew.
        if(appInfo != null){
            holder.title.setText(appInfo.getAppname());
            Picasso.with(activity)
             .load(appInfo.getIconUri())
             .placeholder(R.drawable.ic_android)
             .into(holder.icon);

            // Definindo tipo de ação
            final GroupHolder checkHolder = holder;
            // Caps the selection at 10 apps. When 10 others are selected, the click that ticks
            // this box unticks it again and shows the alert.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A checkbox toggles before its click listener runs, so onCheckedChanged has
                    // already refused the tick. For example, with 10 selected, ticking an 11th
                    // runs onCheckedChanged(true), which returns early. This check then sees 10
                    // selected and an unselected app and unticks the box, which runs
                    // onCheckedChanged(false) and stores false.
                    if(getSelectedCount() >= 10 && !appInfo.isSelected()){
                        checkHolder.checkBox.setChecked(false);
                        Toast.makeText(activity, R.string.uninstall_max_alert, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Replaced on every bind before the setChecked below, so a recycled box's earlier
            // listener, which is tied to another app, cannot fire for this row.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    try {
                        // Once 10 apps are selected, a tick is not stored here; an untick always is.
                        if(isChecked && getSelectedCount() >= 10){
                            return;
                        }

                        appInfo.setSelected(isChecked);
                        selected[groupPosition] = isChecked;

                        // Exceptions thrown here, the callback's included, are printed and
                        // swallowed, and by then the flag and the array are already written.
                        listener.onProgress(groupPosition);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            });

            // A negative size marks one not yet known, so the row shows the loading text until a
            // later redraw brings a real size.
            if(appInfo.getSize() < 0){
                holder.subtitle.setText(R.string.loading);
            }else{
                holder.subtitle.setText(SizeFormatter.format(appInfo.getSize(), 0));
            }

            try {
                // When the value changes, setChecked fires the new listener, which writes the same
                // value back to appInfo and notifies the callback.
                holder.checkBox.setChecked(selected[groupPosition]);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever the list order changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are detail panels, not selectable items.
        return false;
    }

    static class GroupHolder {
        TextView title, subtitle;
        ImageView icon;
        CheckBox checkBox;
    }
}
