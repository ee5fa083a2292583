/*
 * Shows the second activation step as one status label whose text the host sets through two public
 * methods. onCreateView inflates the layout and looks up the label, so calling either method
 * before then would dereference a null label.
 */
package com.pelriren.moojiang.fragment.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelriren.moojiang.R;

/**
 * 激活
 */
public class ActivationsteptwoFragment extends Fragment {

    private View mRoot;
    private TextView mTv_usb_debuging_status;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_activation_step_two, null);
        initView();
        return mRoot;
    }

    private void initView() {
        mTv_usb_debuging_status = mRoot.findViewById(R.id.tv_usb_debuging_status);
    }

    public void wisegaActivated() {
        mTv_usb_debuging_status.setText(R.string.activated);
    }

    /**
     * Shares the label with wisegaActivated, so whichever of the two is called last decides the
     * text shown.
     */
    public void wisegaProcessNoRunning(){
        mTv_usb_debuging_status.setText(R.string.inactivated);
    }

}
