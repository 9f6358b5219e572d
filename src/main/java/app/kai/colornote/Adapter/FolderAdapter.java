/*
 * Feeds a list of Folder objects to an AdapterView. Each row shows the folder's name and loads its
 * cover with Glide into a rounded image view. Rows are recycled: a row is inflated only when no
 * convertView is passed in, and its child views are cached in a viewHolder stored as the row's
 * tag.
 */
package app.kai.colornote.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.kai.colornote.Dao.Folder;
import app.kai.colornote.R;

import com.bumptech.glide.Glide;
import com.github.xiaofeidev.round.RoundImageView;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context context;
    private List<Folder> list;
    /**
     * Holds only the holder of the row being bound. getView reassigns it on every call, so it
     * carries nothing between rows.
     */
    private viewHolder holder;

    public FolderAdapter(Context context, List<Folder> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position; nothing from the Folder is used.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the AdapterView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.folder_item, parent, false);
            holder = new viewHolder();
            holder.folder_item_cover = convertView.findViewById(R.id.folder_item_cover);
            holder.folder_item_name = convertView.findViewById(R.id.folder_item_name);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.folder_item_name.setText(list.get(position).getName());
        //封面是本地图片路径
        Glide.with(context).load(list.get(position).getImage()).into(holder.folder_item_cover);
        return convertView;
    }

    static class viewHolder {
        public RoundImageView folder_item_cover;
        public TextView folder_item_name;
    }
}
