/*
 * Binds each app in a caller-supplied list to a row that shows its name, its icon loaded by
 * Picasso, and a lock or unlock glyph. Rows are recycled through a ViewHolder stored as the view's
 * tag. The lock state is asked of an AppLockManager on every bind, so a redrawn row reflects the
 * manager's current answer rather than a stored flag.
 */
package br.com.lanvato.booster.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvato.applock.model.AppInfo;
import br.com.lanvato.applock.services.AppLockManager;
import br.com.lanvato.booster.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AppLockAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> apps;
    /**
     * Created once per adapter from the same context and queried by package name in getView.
     */
    private AppLockManager lockManager;

    public AppLockAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        lockManager = new AppLockManager(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot and not the app.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final AppInfo appInfo = apps.get(position);
        ViewHolder holder;

        // Only a fresh inflate builds a holder; a recycled view already carries its holder in its
        // tag.
        if(view == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.app_locker_item, null);

            holder.title = (TextView) view.findViewById(R.id.title);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.lockIcon = (ImageView) view.findViewById(R.id.imageView);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // Definindo informações do item
        holder.title.setText(appInfo.getAppName());
        Picasso.with(context)
         .load(appInfo.getIconUri())
         .placeholder(R.drawable.ic_android)
         .into(holder.icon);

        // Both branches set the image and the tint, so a recycled row never keeps the previous
        // app's lock look.
        if(lockManager.isLocked(appInfo.getPackageName())){
            holder.lockIcon.setImageResource(R.drawable.ic_lock_grey600_24dp);
            holder.lockIcon.setColorFilter(ContextCompat.getColor(context, R.color.lock_bg_blue));
        } else {
            holder.lockIcon.setImageResource(R.drawable.ic_lock_open_grey600_24dp);
            holder.lockIcon.setColorFilter(ContextCompat.getColor(context, R.color.grey_700));
        }

        return view;
    }

    class ViewHolder {
        TextView title;
        ImageView icon, lockIcon;
    }
}
