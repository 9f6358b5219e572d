/*
 * Renders TasksBean items as rows with a title and a date line built from the end time, inflating
 * a fresh row on every call. getShortDate drops the year from dates in the current year. When the
 * hosting context's toString contains "TaskActivity", rows are drawn as completed, with a checked
 * icon, dimmed text and the completion time appended; otherwise they get an unchecked icon and
 * full-opacity text.
 */
package app.kai.colornote.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.kai.colornote.Dao.TasksBean;
import app.kai.colornote.Interfaces.MyClickListener;
import app.kai.colornote.R;
import app.kai.colornote.Utils.DateUtils;

import java.util.List;

public class TaskAdapter extends BaseAdapter {
    private MyClickListener myClickListener;
    private Context context;
    private List<TasksBean> tasksBeanList;

    public TaskAdapter(Context context, List<TasksBean> tasksBeanList) {
        this.context = context;
        this.tasksBeanList = tasksBeanList;
    }

    @Override
    public int getCount() {
        return tasksBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return tasksBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated every time, so no state from a previous
        // row carries over.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = layoutInflater.inflate(R.layout.tasklist_item, null);
        ImageView task_image = convertView.findViewById(R.id.task_box_image);
        TextView task_box_title = convertView.findViewById(R.id.task_box_title);
        TextView task_box_endtime = convertView.findViewById(R.id.task_box_endtime);

        task_box_title.setText(tasksBeanList.get(position).getTitle());
        String temp_end_start = tasksBeanList.get(position).getEnd_time();

        // An empty end time skips dateFormat and stays empty through the steps below, so the line
        // shows only the fixed suffix.
        if (!temp_end_start.equals("")){
            temp_end_start = DateUtils.dateFormat(temp_end_start);
        }
        temp_end_start = getShortDate(temp_end_start);
        // If the date contains a space, only the part before it is kept.
        temp_end_start = temp_end_start.split(" ")[0];
        temp_end_start = temp_end_start + "结束";

        task_box_endtime.setText(temp_end_start);
        if (context.toString().contains("TaskActivity")){
            String temp_comp_time = tasksBeanList.get(position).getCompleteTime();
            temp_comp_time = DateUtils.dateFormat(temp_comp_time,0);
            temp_comp_time = temp_comp_time+"完成";
            // Here the suffix is appended before shortening, so only the leading year is removed
            // and the time part stays.
            temp_comp_time = getShortDate(temp_comp_time);
            task_box_endtime.setText(temp_end_start+"，"+temp_comp_time);
            task_image.setBackgroundResource(R.drawable.ic_select_check);
            // An alpha of 160 out of 255 dims completed tasks compared with the 255 used for open
            // ones.
            task_box_title.setTextColor(Color.argb(160,34,34,34));
            task_box_endtime.setTextColor(Color.argb(160,153,153,153));
        }else {
            task_image.setBackgroundResource(R.drawable.ic_select_n);
            task_box_title.setTextColor(Color.argb(255,34,34,34));
            task_box_endtime.setTextColor(Color.argb(255,153,153,153));
        }

        return convertView;

    }
    /**
     * Compares the text before the first "-" with the current year and, on a match, returns
     * everything from index 5 on. This assumes a four-digit year followed by "-", so "yyyy-MM-dd
     * HH:mm" becomes "MM-dd HH:mm". Text from another year, or with no "-", is returned unchanged.
     */
    private String getShortDate(String temp) {
        String allyear = DateUtils.getCurrentYear() + "";
        String year = temp.split("-")[0];

        if (allyear.equals(year)){
            return temp.substring(5);
        }
        return temp;
    }


}
