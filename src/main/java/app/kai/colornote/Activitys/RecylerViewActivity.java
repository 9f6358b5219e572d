/*
 * Activity that inflates the test layout and looks up its RecyclerView, with no data setup.
 */
package app.kai.colornote.Activitys;

import androidx.recyclerview.widget.RecyclerView;

import app.kai.colornote.R;

public class RecylerViewActivity extends BaseActivity {

    private RecyclerView recycle;


    @Override
    protected int initLayout() {
        return R.layout.test;
    }

    @Override
    protected void initView() {

        recycle = findViewById(R.id.recycle);

    }

    @Override
    protected void initData() {

    }
}
