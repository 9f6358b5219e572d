/*
 * Binds Pic records to rows with the name, the state, the size with a "KB" suffix and a rounded
 * image loaded by Glide, and reuses rows through a holder stored as the row's tag. Each row's
 * image carries its position as a tag and forwards taps to an optional MyClickListener. The
 * two-argument constructor sets no listener, so taps are then ignored.
 */
package app.kai.colornote.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.kai.colornote.Dao.Pic;
import app.kai.colornote.Interfaces.MyClickListener;
import app.kai.colornote.R;

import com.bumptech.glide.Glide;
import com.github.xiaofeidev.round.RoundImageView;

import java.util.List;

public class PicAdapter2 extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<Pic> list;
    /**
     * Holder of the row bound most recently; getView reassigns it on each call.
     */
    private viewHolder holder;
    private MyClickListener myClickListener;

    /**
     * Builds an adapter without a click listener; onClick checks for this before forwarding.
     */
    public PicAdapter2(Context context, List<Pic> list) {
        this.context = context;
        this.list = list;
    }

    public PicAdapter2(Context context, List<Pic> list, MyClickListener myClickListener) {
        this.context = context;
        this.list = list;
        this.myClickListener = myClickListener;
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
        // A null convertView means no recycled row exists, so the layout is inflated and its views
        // are cached in the tag; otherwise the cached holder is read back.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.pic_list_item2, null);
            holder = new viewHolder();
            holder.pic_list_item_state = convertView.findViewById(R.id.pic_list_item_state);
            holder.pic_list_item_name = convertView.findViewById(R.id.pic_list_item_name);
            holder.pic_list_item_iv = convertView.findViewById(R.id.pic_list_item_iv);
            holder.pic_list_item_size = convertView.findViewById(R.id.pic_list_item_size);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        holder.pic_list_item_size.setText(list.get(position).getPicSize() + "KB");
        holder.pic_list_item_name.setText(list.get(position).getName());
        holder.pic_list_item_state.setText(list.get(position).getState());

        // Glide shows a version at 30% of the view size while the full image loads.
        Glide.with(context).load(list.get(position).getImage()).thumbnail(0.3f).into(holder.pic_list_item_iv);
        holder.pic_list_item_iv.setOnClickListener(this);
        // The position tag is the only link from the tapped view back to its Pic entry.
        holder.pic_list_item_iv.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The null check lets the two-argument constructor work without any listener.
        if (myClickListener != null) {
            myClickListener.clickListener(v);
        }
    }

    static class viewHolder {
        TextView pic_list_item_name, pic_list_item_state,pic_list_item_size;
        RoundImageView pic_list_item_iv;

    }
}
