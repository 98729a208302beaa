/*
 * Fragment base class that logs each lifecycle callback through LogUtil and otherwise keeps the
 * default behaviour; every callback except onCreateView calls the superclass first and logs
 * afterwards.
 */
package com.midalor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midalor.util.LogUtil;

/**
 * Fragment基类 记录Fragment生命周期
 */

public class BaseFragment extends Fragment {

    /**
     * A constant tag, so log lines from every subclass carry this same tag rather than the
     * subclass name.
     */
    private static final String TAG = "BaseFragment";

    @Override
    public void onAttach(Activity activity) {
        // Logged only after super returns, so a super call that throws leaves no log line.
        super.onAttach(activity);
        LogUtil.d(TAG, "onAttach().excute");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate().excute");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Logs before delegating and returns the inherited default, so a subclass that shows
        // content must supply its own view.
        LogUtil.d(TAG, "onCreateView().excute");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated().excute");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart().excute");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume().excute");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause().excute");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop().excute");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(TAG, "onDestroyView().excute");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy().excute");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(TAG, "onDetach().excute");
    }
}
