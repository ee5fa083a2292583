package com.pelriren.moojiang.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.activity.ActivationsteponeFragment;
import com.pelriren.moojiang.fragment.activity.ActivationsteptwoFragment;
import com.pelriren.moojiang.utils.TitleBarUtils;

/**
 * Activation of the touch-inject helper in two steps: step one turns on developer options and USB
 * debugging, step two shows whether the helper runs. The next button walks the steps, then closes.
 */
public class ActivationActivity extends BaseActivity {

    private ActivationsteptwoFragment mStepTwo;
    private Button mBtNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        TitleBarUtils.init(this, getString(R.string.activation_title), true);
        mBtNext = findViewById(R.id.bt_activation_next);
        showStep(new ActivationsteponeFragment());
        mBtNext.setOnClickListener(v -> {
            if (mStepTwo == null) {
                mStepTwo = new ActivationsteptwoFragment();
                showStep(mStepTwo);
                mBtNext.setText(R.string.done);
            } else {
                finish();
            }
        });
    }

    private void showStep(Fragment fragment) {
        // commitNow, so the step's views exist before the helper's state is shown on them.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_activation_step, fragment).commitNow();
        if (fragment == mStepTwo) {
            showState();
        }
    }

    private void showState() {
        if (Activated) {
            mStepTwo.wisegaActivated();
        } else {
            mStepTwo.wisegaProcessNoRunning();
        }
    }

    @Override
    protected void wisegaActivated() {
        if (mStepTwo != null) mStepTwo.wisegaActivated();
    }

    @Override
    protected void wisegaProcessNoRunning() {
        if (mStepTwo != null) mStepTwo.wisegaProcessNoRunning();
    }
}
