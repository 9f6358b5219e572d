/*
 * Binds Pic records to rows showing the name, the state text and an image loaded by Glide, and
 * reuses inflated rows through a holder stored as the row's tag. Whether the image shows depends
 * on the hosting context: if the context's toString contains "PicActivity" the image view is
 * hidden, and otherwise it is visible.
 */
package app.kai.colornote.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.kai.colornote.Dao.Pic;
import app.kai.colornote.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class PicAdapter extends BaseAdapter {

    private Context context;
    private List<Pic> list;
    /**
     * Holder of whichever row was bound last; it is reassigned on every getView call.
     */
    private viewHolder holder;

    public PicAdapter(Context context, List<Pic> list) {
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
        // A null convertView means a new row: it is inflated and its views are cached in a holder
        // tag; otherwise the cached holder is reused.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.pic_list_item, null);
            holder = new viewHolder();

            holder.pic_list_item_state = convertView.findViewById(R.id.pic_list_item_state);
            holder.pic_list_item_name = convertView.findViewById(R.id.pic_list_item_name);
            holder.pic_list_item_iv = convertView.findViewById(R.id.pic_list_item_iv);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }


        holder.pic_list_item_name.setText(list.get(position).getName());
        holder.pic_list_item_state.setText(list.get(position).getState());
        //图片显示
        Glide.with(context).load(list.get(position).getImage()).thumbnail(0.3f).into(holder.pic_list_item_iv);

        // The check depends on the context's string form including the activity's class name.
        // Glide still loads the image above even when the view is then hidden.
        if (context.toString().contains("PicActivity")) {
            //在PicActivity中隐藏图片，其他情况下显示图片。

            holder.pic_list_item_iv.setVisibility(View.GONE);
        } else {
            holder.pic_list_item_iv.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class viewHolder {
        public TextView pic_list_item_name;
        public TextView pic_list_item_state;
        public ImageView pic_list_item_iv;
    }
}
