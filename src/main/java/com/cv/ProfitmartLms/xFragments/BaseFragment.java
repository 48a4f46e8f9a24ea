/*
 * Base for the app's fragments: a subclass supplies only a layout id, and this class inflates that
 * layout once, keeps a handle to the current BaseActivity, and passes a TaskModel to the fragment
 * through its arguments.
 */
package com.cv.ProfitmartLms.xFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cv.ProfitmartLms.xActivities.BaseActivity;

import pojo.TaskModel;

public abstract class BaseFragment extends Fragment {
    private View mView;
    private BaseActivity _baseActivity;

    protected abstract int getLayoutResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls return the same View object
        // instead of building a new one.
        if (mView == null) {
            mView = inflater.inflate(getLayoutResource(), container, false);
        }
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        // The activity comes from BaseActivity.getLatestContext(), not from the context argument.
        _baseActivity = (BaseActivity) BaseActivity.getLatestContext();
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public BaseActivity getBaseActivity() {
        // Reads the latest context again if onAttach has not stored an activity yet.
        if (_baseActivity == null)
            _baseActivity = (BaseActivity) BaseActivity.getLatestContext();
        return _baseActivity;
    }

    /** Hands the task to the fragment in its arguments, which outlive the fragment's recreation. */
    protected static <T extends BaseFragment> T withTask(T fragment, TaskModel task) {
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        fragment.setArguments(args);
        return fragment;
    }

    /** The task that withTask handed to this fragment. */
    protected TaskModel getTask() {
        // Works only for fragments built through withTask; other fragments have no arguments to
        // read.
        return (TaskModel) getArguments().getSerializable("task");
    }
}
