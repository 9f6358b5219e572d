/*
 * Renders notes whose content is HTML-like markup in a list with two row layouts: content
 * containing "<img" uses the image layout (type 1), and all other content uses the text layout
 * (type 0). For each row, getView builds a title and a preview by stripping markup with
 * filterHtmlTag and regTag, shows a pin marker when the note's top value differs from
 * DbOpenHelper.defaulTop, and cuts the formatted update time to 16 characters. Taps on the update
 * time and on the image go to the MyClickListener, with the position as the view's tag.
 * updateNoteList refills the list in place and refreshes it, and updateView shows the pin marker
 * on a visible row without rebinding it.
 */
package app.kai.colornote.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.Note;
import app.kai.colornote.Interfaces.MyClickListener;
import app.kai.colornote.R;
import app.kai.colornote.Utils.DateUtils;

import com.bumptech.glide.Glide;
import com.github.xiaofeidev.round.RoundImageView;

import java.util.List;

public class NoteAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Holders of the row last bound for each layout type; getView reassigns them on every call.
     */
    viewHolder holder;
    viewHolder2 holder2;
    /**
     * getItemViewType stores the type it returns here as a side effect.
     */
    int TYPE_HASIMAGE;
    int TYPE_NOIMAGE;
    private int mChildCount = 0;
    private List<Note> list;
    private Context context;
    private MyClickListener myClickListener;

    DateUtils dateUtils;
    /**
     * Matches one tag from "<" up to the next ">"; it removes markup that filterHtmlTag leaves in
     * place.
     */
    private String regTag = "<[^>]*>";
    /**
     * The first branch, \s*, also matches the empty string, so replacing with "" deletes every
     * whitespace run; it is used only to test whether any visible text remains.
     */
    private String regFormat = "\\s*|\t|\r|\n";

    String imgThumbnailPath = "";

    public NoteAdapter(Context context, List<Note> list, MyClickListener myClickListener) {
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
        String content = list.get(position).getContent();
        Long time = Long.valueOf(list.get(position).getCreate_time());
        String title = list.get(position).getTitle();
       // ListView only hands back a convertView that was built for the same view type, so the tag
       // cast below matches the layout.
       int type = getItemViewType(position);
        dateUtils = new DateUtils();
        if (convertView == null) {
            if (type == 0) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.notelist_item, null);
                holder = new viewHolder();
                holder.box = convertView.findViewById(R.id.box);
                holder.toptag = convertView.findViewById(R.id.toptag);
                holder.title = convertView.findViewById(R.id.titles);
                holder.note = convertView.findViewById(R.id.note);
                holder.update_time = convertView.findViewById(R.id.update_time);
                holder.create_time = convertView.findViewById(R.id.create_time);
                holder.edit = convertView.findViewById(R.id.edit_note);
                convertView.setTag(holder);
            } else if (type == 1) {
                LayoutInflater layoutInflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater2.inflate(R.layout.notelist_item2, null);
                holder2 = new viewHolder2();
                holder2.box2 = convertView.findViewById(R.id.item_box);
                holder2.title2 = convertView.findViewById(R.id.item2_titles);
                holder2.note2 = convertView.findViewById(R.id.item2_note);
                holder2.update_time2 = convertView.findViewById(R.id.item2_update_time);
                holder2.create_time2 = convertView.findViewById(R.id.item2_create_time);
                holder2.imageView = convertView.findViewById(R.id.item2_image);
                holder2.toptag2 = convertView.findViewById(R.id.toptag2);
                holder2.edit2 = convertView.findViewById(R.id.edit2_note);
                convertView.setTag(holder2);
            }
        }else {
            if (type == 0) {
                holder = (viewHolder) convertView.getTag();
            }else if (type == 1) {
                holder2 = (viewHolder2) convertView.getTag();
            }
        }

        if (type == 0) {
            boolean flag = false;
            // A null or empty title means the heading has to be derived from the content.
            if (title == null || title.equals("")) {
                flag = true;
            }
            if (flag) {
                // When the plain text (tags and &nbsp; removed) is shorter than 18 characters, all
                // of it becomes the title and the preview is blank; for example, "<div>Buy
                // milk</div>" gives the title "Buy milk" (8 characters).
                if (filterHtmlTag(content.replaceAll(regTag, "").replaceAll("&nbsp;", "")).length() < 18) {
                    String title_str = filterHtmlTag(content.replaceAll(regTag, "").replaceAll("&nbsp;", ""));

                    holder.title.setText(title_str);
                    holder.note.setText("");

                } else {
                    int start = -1;
                    // The first <br> is found in the raw content, and its offset is then mapped
                    // onto the tag-free text by measuring the stripped prefix. For example,
                    // "<b>Title</b><br>more" has <br> at raw index 12, and the stripped prefix
                    // "Title" gives start 5.
                    start = content.indexOf("<br>");
                    //换行位置换算到去掉标签后的文字上
                    if (start != -1) start = content.substring(0, start).replaceAll(regTag, "").replaceAll("&nbsp;", "").length();
                    // If the first line break falls within the first 18 visible characters, the
                    // text before it becomes the title and the rest becomes the preview.
                    if (start != -1 && start<18){

                        String note_str = filterHtmlTag(content.replaceAll(regTag, "").replaceAll("&nbsp;", "").substring(start));
                        String title_str = filterHtmlTag(content.replaceAll(regTag, "").replaceAll("&nbsp;", "").substring(0, start));
                        holder.note.setText(note_str);
                        holder.title.setText(title_str);

                    }else {
                        // Without an early break, text longer than 30 characters is split at a
                        // fixed 18: characters 0 to 17 form the title and the rest forms the
                        // preview. Text of 18 to 30 characters stays whole in the title.
                        if (filterHtmlTag(content.replaceAll(regTag, "").replaceAll("&nbsp;", "")).length() > 30) {
                            String title_str = filterHtmlTag(content.replaceAll(regTag, "").replaceAll("&nbsp;", "").substring(0, 18));
                            String note_str = filterHtmlTag(content.replaceAll(regTag, "").replaceAll("&nbsp;", "").substring(18));
                            holder.note.setText(note_str);
                            holder.title.setText(title_str);
                        } else {
                            holder.title.setText(filterHtmlTag(content.replaceAll(regTag, "").replaceAll("&nbsp;", "")));
                            holder.note.setText("");
                        }
                    }
                }
            } else {
                // An explicit title is shown as it is, and the whole stripped content becomes the
                // preview.
                holder.title.setText(list.get(position).getTitle());
                String temp_note = filterHtmlTag(list.get(position).getContent());
                holder.note.setText(temp_note.replaceAll(regTag, "").replaceAll("&nbsp;", ""));
            }
            // A note with no title whose content is only an audio or video element has no visible
            // text after stripping, so a fixed title for that media type replaces the empty
            // heading.
            if (content.contains("<audio")) {
                if (content.replaceAll(regTag, "").replaceAll(regFormat, "").replaceAll("&nbsp;", "").replaceAll("<br>", "").equals("") && flag) {
                    holder.title.setText("音乐笔记");
                }
            } else if (content.contains("<video")){
                if (content.replaceAll(regTag, "").replaceAll(regFormat, "").replaceAll("&nbsp;", "").replaceAll("<br>", "").equals("") && flag) {
                    holder.title.setText("视频笔记");
                }
            }
            // INVISIBLE rather than GONE keeps the marker's space, so pinned and unpinned rows
            // line up.
            if (!Long.valueOf(list.get(position).getTop()).equals(DbOpenHelper.defaulTop)) {
                holder.toptag.setVisibility(View.VISIBLE);
            } else {
                holder.toptag.setVisibility(View.INVISIBLE);
            }

            // Only the first 16 characters of the formatted update time are shown.
            String update_str = DateUtils.dateFormat(list.get(position).getUpdate_time()).substring(0, 16);
            holder.update_time.setText(update_str);
            holder.create_time.setText(String.valueOf(list.get(position).getCreate_time()));

            holder.update_time.setOnClickListener(this);
            // The position tag lets the click listener know which row's update time was tapped.
            holder.update_time.setTag(position);

        } else if (type == 1) {

            boolean flag = false;
            if (title == null || title.equals("")) {
                flag = true;
            }
            if (flag) {
                // For image rows without a title, the whole stripped text becomes the title. A
                // preview, taken from character 18 on, is shown only when the text exceeds 30
                // characters.
                String title_str = filterHtmlTag(content).replaceAll(regTag, "");
                holder2.title2.setText(title_str);
                String note_str = "";
                if (filterHtmlTag(content.replaceAll(regTag, "").replaceAll("&nbsp;", "")).length() > 30) {
                    note_str = filterHtmlTag(content.replaceAll(regTag, "").replaceAll("&nbsp;", "").substring(18));
                    holder2.note2.setText(note_str);
                } else {
                    holder2.note2.setText("");
                }
            } else {
                holder2.title2.setText(list.get(position).getTitle());
                String temp_note = filterHtmlTag(list.get(position).getContent());
                holder2.note2.setText(temp_note.replaceAll(regTag, "").replaceAll("&nbsp;", ""));
            }
            // A note with no title that holds only images and no visible text gets a fixed
            // image-note title.
            if (content.contains("<img")) {
                if (content.replaceAll(regTag, "").replaceAll(regFormat, "").replaceAll("&nbsp;", "").equals("") && flag) {
                    holder2.title2.setText("图片笔记");
                }
            }

            if (!Long.valueOf(list.get(position).getTop()).equals(DbOpenHelper.defaulTop)) {
                holder2.toptag2.setVisibility(View.VISIBLE);
            } else {
                holder2.toptag2.setVisibility(View.INVISIBLE);
            }

            String update_str = DateUtils.dateFormat(list.get(position).getUpdate_time()).substring(0, 16);
            holder2.update_time2.setText(update_str);

            holder2.create_time2.setText(String.valueOf(list.get(position).getCreate_time()));

            // The thumbnail comes from the first src="..." attribute: start skips past the 5
            // characters of src=", end is the next quote, and the first 7 characters of the value
            // are then dropped. For example, the value xxxxxxx/a/b.jpg gives /a/b.jpg.
            int start = list.get(position).getContent().indexOf("src=\"") + 5;
            int end = list.get(position).getContent().indexOf("\"", start);
            String thumbnailPath = list.get(position).getContent().substring(start, end).substring(7);
            // Glide shows a version at 30% of the target size while the full image loads.
            Glide.with(context).load(thumbnailPath).thumbnail(0.3f).into(holder2.imageView);

            holder2.update_time2.setOnClickListener(this);
            holder2.update_time2.setTag(position);
            // The image carries its row position as well, so the listener can tell an image tap
            // apart by view and still find the note.
            holder2.imageView.setOnClickListener(this);
            holder2.imageView.setTag(position);
        }

        return convertView;

    }

    @Override
    public void onClick(View v) {
        //通过接口回调来实现监听
        myClickListener.clickListener(v);
    }

    /**
     * Replaces the contents in place, so the list passed to the constructor changes too. newlist
     * has to be a different object, because clear() runs before addAll.
     */
    public void updateNoteList(List<Note> newlist) {
        list.clear();
        list.addAll(newlist);
        notifyDataSetChanged();
    }

    //清除list
    public void removeNoteList() {
        // Clears without notifyDataSetChanged, so the list view only changes once something else
        // triggers a refresh.
        list.clear();
    }

    @Override
    public int getItemViewType(int position) {
        //如果第position项含有<img，那么应当放在另一个类型item里。
        String content = list.get(position).getContent();
        // Any "<img" substring anywhere in the content selects the image layout.
        if (content.contains("<img")) {
            return TYPE_HASIMAGE = 1;
        } else {
            return TYPE_HASIMAGE = 0;
        }

    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values, 0 and 1, that getItemViewType returns.
        return 2;
    }

    /**
     * Shows the pin marker on a row already on screen without rebinding it. posi is an adapter
     * position, converted to a child index by subtracting the first visible position: if the first
     * visible position is 10 and posi is 12, the child is 2. Positions off screen are ignored, and
     * the holder's class decides which layout's marker is shown.
     */
    public void updateView(int posi, ListView listView) {
        int visiblePositon = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        if (posi >= visiblePositon && posi <= lastPosition) {
            Object itemHolder = listView.getChildAt(posi - visiblePositon).getTag();
            if (itemHolder instanceof viewHolder2) {
                ((viewHolder2) itemHolder).toptag2.setVisibility(View.VISIBLE);
            } else {
                ((viewHolder) itemHolder).toptag.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns editor markup into plain text: each <div> becomes a line break, closing divs vanish,
     * <br> becomes "\n", and img, audio and video elements and &nbsp; are removed. The div-to-br
     * step must run before br-to-newline so that divs also end up as newlines. Other tags survive,
     * which is why callers strip them afterwards with regTag.
     */
    public static String filterHtmlTag(String str) {
        String noLabel = str.replaceAll("<div>", "<br>");
        noLabel = noLabel.replaceAll("</div>", "");
        noLabel = noLabel.replaceAll("<br>", "\n");

        noLabel = noLabel.replaceAll("<img[^>]*?>", "");
        //去除音频以及视频标签
        noLabel = noLabel.replaceAll("<audio[^>]*?>[\\s\\S]*?<\\/audio>","");
        // The lazy [\s\S]*? matches across newlines and stops at the nearest closing tag, so each
        // media element is removed on its own.
        noLabel = noLabel.replaceAll("<video[^>]*?>[\\s\\S]*?<\\/video>","");
        noLabel = noLabel.replaceAll("&nbsp;", "");
        return noLabel;
    }

    static class viewHolder {
        ImageView edit;
        LinearLayout toptag;
        LinearLayout box;
        TextView title;
        TextView note;
        TextView update_time;
        TextView create_time;
    }

    static class viewHolder2 {
        LinearLayout toptag2;
        LinearLayout box2;
        TextView title2;
        TextView note2;
        TextView update_time2;
        TextView create_time2;
        RoundImageView imageView;
        ImageView edit2;
    }
}
