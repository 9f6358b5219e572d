/*
 * A rounded confirm dialog with a title, a message and two buttons, shown in either a light or a
 * dark style. Callers pass the message and listener to the constructor and set the title and
 * button labels through chained setters. When the dialog is first shown, `onCreate` inflates the
 * layout and `initView` copies the stored strings into the views. The style setters work on those
 * views, so they must run only after the dialog has been shown. Both button taps go to one
 * `OnCloseListener` with a confirm flag.
 */
package app.kai.colornote.Activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.kai.colornote.R;

public class CommomDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Held until `initView` copies them into the views. Changing them after the dialog has been
     * shown has no effect on screen.
     */
    private String content;
    private OnCloseListener listener;
    private String positiveName;
    private String negativeName;
    private String title;

    /**
     * All view fields stay null until `onCreate` runs `initView`, which happens the first time the
     * dialog is shown.
     */
    private TextView cancelTxt;
    private TextView submitTxt;
    private TextView titleTxt;
    private View hr,hr2;
    private TextView contentTxt;

    private LinearLayout dialog_box;

    /**
     * `confirm` is true for the submit button (`btn_add`) and false for the cancel button
     * (`btn_cancel`).
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public CommomDialog(Context context) {
        super(context);
        mContext=context;
    }

    public CommomDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        mContext=context;
        this.content = content;
    }

    /**
     * `listener` may be null; then submit does nothing and cancel only dismisses.
     */
    public CommomDialog(Context context, int themeResId, String content,OnCloseListener listener) {
        super(context, themeResId);
        mContext=context;
        this.content = content;
        this.listener = listener;
    }

    protected CommomDialog(Context context, boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext=context;
    }

    /**
     * Read only once, by `initView`, so the chained label setters must be called before the dialog
     * is shown.
     */
    public CommomDialog setTitle(String s){
        title=s;
        return this;
    }
    public CommomDialog setNegativeButton(String s){
        negativeName=s;
        return this;
    }
    public CommomDialog setPositiveButton(String s){
        positiveName=s;
        return this;
    }
    /**
     * Both arguments must be non-null. If either is empty, neither label changes. For example,
     * `("OK", "")` leaves both buttons at their current text.
     */
    public CommomDialog setButtonText(String submit,String cancel){
        if(!submit.equals("") && !cancel.equals("")){
            positiveName=submit;
            negativeName=cancel;
        }
        return this;
    }

    /**
     * Needs `dialog_box`, which is only set in `initView`, so this must run after the dialog is
     * shown.
     */
    public CommomDialog setDialogBgResourse(int resource){
        dialog_box.setBackgroundResource(resource);
        return this;
    }
    public CommomDialog setDialogBgDark(){
        dialog_box.setBackgroundResource(R.drawable.bg_round_dark);
        cancelTxt.setBackgroundResource(R.drawable.bg_round_left_dark);
        submitTxt.setBackgroundResource(R.drawable.bg_round_right_dark);
        contentTxt.setTextColor(Color.parseColor("#ffffff"));
        submitTxt.setTextColor(Color.parseColor("#ffffff"));
        cancelTxt.setTextColor(Color.parseColor("#ffffff"));
        hr.setBackgroundColor(Color.parseColor("#1b1b1b"));
        hr2.setBackgroundColor(Color.parseColor("#1b1b1b"));
        return this;
    }
    /**
     * A null `submitTextcolor` keeps the submit text at #444444. Any other value goes through
     * `Color.parseColor`, which throws `IllegalArgumentException` for a string it cannot parse.
     */
    public CommomDialog setDialogBgDefault(String submitTextcolor){
        dialog_box.setBackgroundResource(R.drawable.bg_round_white);
        cancelTxt.setBackgroundResource(R.drawable.bg_round_left_white);
        submitTxt.setBackgroundResource(R.drawable.bg_round_right_white);
        contentTxt.setTextColor(Color.parseColor("#444444"));
        submitTxt.setTextColor(Color.parseColor("#444444"));
        cancelTxt.setTextColor(Color.parseColor("#444444"));
        if(submitTextcolor!=null){
            submitTxt.setTextColor(Color.parseColor(submitTextcolor));
        }
        hr.setBackgroundColor(Color.parseColor("#eeeeee"));
        hr2.setBackgroundColor(Color.parseColor("#eeeeee"));
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_layout);
        // Only the buttons or the back key can close the dialog; a tap outside it cannot.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        dialog_box = (LinearLayout) findViewById(R.id.dialog_box);
        contentTxt = ((TextView)findViewById(R.id.et_content));
        titleTxt = ((TextView)findViewById(R.id.title));
        submitTxt = ((TextView)findViewById(R.id.btn_add));
        submitTxt.setOnClickListener(this);
        cancelTxt = ((TextView)findViewById(R.id.btn_cancel));
        cancelTxt.setOnClickListener(this);
        hr=findViewById(R.id.dialog_hr);
        hr2=findViewById(R.id.dialog_hr2);
        contentTxt.setText(content);

        // A null or empty value keeps the text the layout defines for that view.
        if(!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if(!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }
        if(!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // The confirm path does not dismiss the dialog; the listener has to dismiss it if that
            // is wanted.
            case R.id.btn_add:

                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
            case R.id.btn_cancel:

                if (listener != null) {
                    listener.onClick(this, false);
                }
                // Runs after the listener, so the listener still sees the dialog as showing.
                this.dismiss();
                break;
        }
    }

}
