/*
 * Shows TemplateNote items as rows with a title and content. Both are turned into plain text by
 * NoteAdapter.filterHtmlTag, and any remaining tags are then removed with a <...> pattern. A new
 * row is inflated on every call, so convertView is not reused.
 */
package app.kai.colornote.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.kai.colornote.Dao.TemplateNote;
import app.kai.colornote.R;

import java.util.List;

public class TemplateAdapter extends BaseAdapter {
    private Context context;
    private List<TemplateNote> list;

    public TemplateAdapter(Context context, List<TemplateNote> list) {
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
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = layoutInflater.inflate(R.layout.template_note, null);
        TextView template_title = convertView.findViewById(R.id.template_title);
        TextView template_content = convertView.findViewById(R.id.template_content);

        // filterHtmlTag turns divs and br into newlines and drops media elements, and the second
        // pass removes other tags. For example, "<div>Hi <b>x</b></div>" becomes "\nHi x".
        String temp_content = NoteAdapter.filterHtmlTag(list.get(position).getContent());
        temp_content = temp_content.replaceAll("<[^>]*>", "");
        template_content.setText(temp_content);

        // The title goes through the same two passes, so markup in a template title is shown as
        // plain text.
        String templateTitle = NoteAdapter.filterHtmlTag(list.get(position).getTitle());
        templateTitle = templateTitle.replaceAll("<[^>]*>", "");

        template_title.setText(templateTitle);

        return convertView;
    }
}
