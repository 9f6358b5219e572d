/*
 * Base for fragments. getContentLayout returns either a layout id, which is inflated without
 * attaching to the container, or a ready View, which is used as is. onCreateView then runs the
 * initData and initView hooks with the saved state and the view. Those hooks and initTitle do
 * nothing unless a subclass overrides them.
 */
package app.kai.colornote.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    //返回布局id(Integer)或已创建的View
    protected abstract Object getContentLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Object layout = getContentLayout();
        View contentView = layout instanceof Integer ? inflater.inflate((Integer) layout, container, false) : (View) layout;
        //initView会用到initData中准备的数据
        initData(savedInstanceState);
        initView(contentView);
        return contentView;
    }

    protected void initView(View contentView) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initTitle() {
    }

    public Activity getAppActivity() {
        return getActivity();
    }
}
