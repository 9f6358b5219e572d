/*
 * RecyclerView adapter over a list of notes that picks one of two row layouts per note: notes
 * whose content contains "<img" get notelist_item2, and all others get notelist_item.
 * getItemViewType returns that type, and onCreateViewHolder inflates the matching layout and wraps
 * it in a holder that looks up the row's views by id.
 */
package app.kai.colornote.Activitys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.kai.colornote.Dao.Note;
import app.kai.colornote.Interfaces.MyClickListener;
import app.kai.colornote.R;

import com.github.xiaofeidev.round.RoundImageView;

import java.util.List;

public class RecylerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Note> list;

    public RecylerViewAdapter(Context context, List<Note> list, MyClickListener listener) {
        this.context = context;
        this.list = list;
        this.myClickListener = listener;
    }

    private MyClickListener myClickListener;

    /**
     * ITEMONE is reassigned on every getItemViewType call to the type that call returns, so it
     * holds the type of the last position asked about.
     */
    public int ITEMONE =0;
    public int ITEMTWO =1;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder =null;
        View view;
        // Types 0 and 1 come from getItemViewType; any other value leaves viewHolder null.
        if (viewType==0){
            view = LayoutInflater.from(context).inflate(R.layout.notelist_item,null,false);
            viewHolder = new OneItemHolder(view);
        }else if (viewType==1){
            view = LayoutInflater.from(context).inflate(R.layout.notelist_item2,null,false);
            viewHolder = new TwoItemHolder(view);
        }


        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: content "<p>a</p><img src=x>" contains "<img" and yields type 1, the image
        // layout; plain "<p>a</p>" yields 0.
        if (list.get(position).getContent().contains("<img")){
            ITEMONE =1;
            return ITEMONE;
        }else {
            ITEMONE =0;
            return ITEMONE;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Holder for text-only notes, holding notelist_item's title, body, update and create times,
     * top tag and outer box.
     */
    class OneItemHolder extends RecyclerView.ViewHolder{


        TextView title, note, update_time, create_time;
        LinearLayout toptag,box;


        public OneItemHolder(@NonNull View itemView) {
            super(itemView);



            title = itemView.findViewById(R.id.title);
            note = itemView.findViewById(R.id.note);
            update_time = itemView.findViewById(R.id.update_time);
            create_time = itemView.findViewById(R.id.create_time);
            toptag = itemView.findViewById(R.id.toptag);
            box = itemView.findViewById(R.id.box);
        }
    }

    /**
     * Holder for notes with images; its ids differ from OneItemHolder's because they belong to
     * notelist_item2.
     */
    class TwoItemHolder extends RecyclerView.ViewHolder{


        TextView title2, note2, update_time2, create_time2;
        RoundImageView imageView;
        LinearLayout toptag2,box2;


        public TwoItemHolder(@NonNull View itemView) {
            super(itemView);

            title2 = itemView.findViewById(R.id.titles);
            note2 = itemView.findViewById(R.id.item2_note);
            update_time2 = itemView.findViewById(R.id.item2_update_time);
            create_time2 = itemView.findViewById(R.id.item2_create_time);
            toptag2 = itemView.findViewById(R.id.toptag2);
            box2 = itemView.findViewById(R.id.box2);

        }
    }

}
