/*
 * Binds a list of Audio records to list rows that show each item's size with an "MB" suffix and
 * its name. Inflated rows are reused through a holder stored as the row's tag. The icon depends on
 * the parent list's resource entry name: a video icon for activity_res_list_video and a music icon
 * otherwise. Taps on the icon go to the MyClickListener given at construction, and the row
 * position is stored as the icon's tag so the listener can find the item.
 */
package app.kai.colornote.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.kai.colornote.Dao.Audio;
import app.kai.colornote.Interfaces.MyClickListener;
import app.kai.colornote.R;

import java.util.List;

public class AudioAdapter extends BaseAdapter implements View.OnClickListener {
    private List<Audio> list;
    private Context context;
    private MyClickListener myClickListener;
    /**
     * Holder of whichever row getView bound most recently; it is reassigned on every call rather
     * than kept per row.
     */
    private viewHolder holder;

    public AudioAdapter(Context context, List<Audio> list, MyClickListener myClickListener) {
        this.context = context;
        this.list = list;
        this.myClickListener = myClickListener;
    }

    public AudioAdapter(Context context, List<Audio> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and cached in a holder via setTag; otherwise the cached
        // holder is read back.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.music_list_item, null);
            holder = new viewHolder();
            holder.music_list_item_size = convertView.findViewById(R.id.music_list_item_size);
            holder.music_list_item_name = convertView.findViewById(R.id.music_list_item_name);
            holder.music_list_item_iv = convertView.findViewById(R.id.music_list_item_iv);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        holder.music_list_item_size.setText(list.get(position).getSize() + "MB");
        holder.music_list_item_name.setText(list.get(position).getName());

        // Resolves the parent's numeric id to its resource entry name, which lets one adapter
        // serve both the audio list and the video list.
        String id = context.getResources().getResourceEntryName(parent.getId()) + "";
        // The music icon is set first as the default, so the video check below only has to
        // override it.
        holder.music_list_item_iv.setImageResource(R.drawable.ic_music);
        if (id.equals("activity_res_list_video")) {
            holder.music_list_item_iv.setImageResource(R.drawable.ic_videos);
        }

        holder.music_list_item_iv.setOnClickListener(this);
        // The listener receives only the tapped view, so the position tag is how it identifies the
        // row.
        holder.music_list_item_iv.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        //通过接口回调来实现监听
        myClickListener.clickListener(v);
    }

    static class viewHolder {
        public TextView music_list_item_size;
        public TextView music_list_item_name;
        public ImageView music_list_item_iv;
    }


}
