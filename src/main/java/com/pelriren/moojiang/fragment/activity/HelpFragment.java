/*
 * Shows a help page of eight questions whose answers expand and collapse when tapped. onCreateView
 * binds the eight MyShowView toggles and their answer views, picks a locale-specific image for the
 * seventh answer, then wires the listeners. Each toggle's handler shows or hides its paired answer
 * according to what isshow() returns when the click arrives. Each surrounding row, rl_1 to rl_8,
 * forwards its click to its toggle, which gives a larger touch area. initView must run before
 * initData and initEvent, because both use the fields it fills.
 */
package com.pelriren.moojiang.fragment.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.utils.LanguageEnvironment;
import com.pelriren.moojiang.widget.MyShowView;

/**
 * 帮助
 */
public class HelpFragment extends Fragment {
    private View mRootView;
    /**
     * The seventh answer is an image rather than text, and initData chooses it by locale.
     */
    ImageView iv_answer7;
    /**
     * Answer views are held as plain View because only their visibility is changed.
     */
    View tv_answer6;
    View tv_answer5;
    View tv_answer4;
    View tv_answer3;
    View tv_answer2;
    View tv_answer1;
    MyShowView mShowView1;
    MyShowView mShowView2;
    MyShowView mShowView3;
    MyShowView mShowView4;
    MyShowView mShowView5;
    MyShowView mShowView6;
    MyShowView mShowView7;
    MyShowView mShowView8;
    View tv_answer8;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against container with attachToRoot false, so the root's layout params resolve
        // while the fragment manager does the attaching.
        mRootView = inflater.inflate(R.layout.fragment_help, container, false);
        // 初始化界面
        initView();
        // Placed after initView because it dereferences iv_answer7; reversing the order would
        // throw a NullPointerException.
        initData();
        // 事件
        initEvent();
        return mRootView;
    }

    private void initData() {
        String language = LanguageEnvironment.getLanguage();
        String country = LanguageEnvironment.getCountry();
        // Only the zh-CN pair gets the Chinese image; for example, zh-TW or en-CN falls back to
        // ic_q7_img.
        if (language.equals("zh") && country.equals("CN")) {
            iv_answer7.setImageResource(R.mipmap.ic_q7_img_zh);
        }else {
            iv_answer7.setImageResource(R.mipmap.ic_q7_img);
        }
    }


    /**
     * 事件
     */
    private void initEvent() {
        // 第一题
        mShowView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result shows the answer. A false result hides it with GONE, so it takes
                // no layout space and the rows below move up.
                if (mShowView1.isshow()) {
                    tv_answer1.setVisibility(View.VISIBLE);
                } else {
                    tv_answer1.setVisibility(View.GONE);
                }
            }
        });
        // 第二题
        mShowView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowView2.isshow()) {
                    tv_answer2.setVisibility(View.VISIBLE);
                } else {
                    tv_answer2.setVisibility(View.GONE);
                }
            }
        });
        // 第三题
        mShowView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowView3.isshow()) {
                    tv_answer3.setVisibility(View.VISIBLE);
                } else {
                    tv_answer3.setVisibility(View.GONE);
                }
            }
        });
        mShowView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowView4.isshow()) {
                    tv_answer4.setVisibility(View.VISIBLE);
                } else {
                    tv_answer4.setVisibility(View.GONE);
                }
            }
        });
        mShowView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowView5.isshow()) {
                    tv_answer5.setVisibility(View.VISIBLE);
                } else {
                    tv_answer5.setVisibility(View.GONE);
                }
            }
        });
        mShowView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowView6.isshow()) {
                    tv_answer6.setVisibility(View.VISIBLE);
                } else {
                    tv_answer6.setVisibility(View.GONE);
                }
            }
        });
        mShowView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seventh toggle controls the image answer rather than a text view.
                if (mShowView7.isshow()) {
                    iv_answer7.setVisibility(View.VISIBLE);
                } else {
                    iv_answer7.setVisibility(View.GONE);
                }
            }
        });
        mShowView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowView8.isshow()) {
                    tv_answer8.setVisibility(View.VISIBLE);
                } else {
                    tv_answer8.setVisibility(View.GONE);
                }
            }
        });
        // 加大面积外部点击
        mRootView.findViewById(R.id.rl_1).setOnClickListener(new View.OnClickListener() {
            // callOnClick invokes only the listener set above, with no click sound or
            // accessibility event, so a tap on the row runs the same show/hide logic as a tap on
            // the toggle.
            @Override
            public void onClick(View v) {
                mShowView1.callOnClick();
            }
        });

        mRootView.findViewById(R.id.rl_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowView2.callOnClick();
            }
        });

        mRootView.findViewById(R.id.rl_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowView3.callOnClick();
            }
        });

        mRootView.findViewById(R.id.rl_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowView4.callOnClick();
            }
        });

        mRootView.findViewById(R.id.rl_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowView5.callOnClick();
            }
        });

        mRootView.findViewById(R.id.rl_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowView6.callOnClick();
            }
        });

        mRootView.findViewById(R.id.rl_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowView7.callOnClick();
            }
        });

        mRootView.findViewById(R.id.rl_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowView8.callOnClick();
            }
        });
    }


    /**
     * 初始化界面
     */
    private void initView() {
        // IDs show1 to show8 pair by number with the answer IDs below. If an ID is absent from the
        // layout, its field stays null and initEvent throws when it sets the listener.
        mShowView1 = mRootView.findViewById(R.id.show1);
        mShowView2 = mRootView.findViewById(R.id.show2);
        mShowView3 = mRootView.findViewById(R.id.show3);
        mShowView4 = mRootView.findViewById(R.id.show4);
        mShowView5 = mRootView.findViewById(R.id.show5);
        mShowView6 = mRootView.findViewById(R.id.show6);
        mShowView7 = mRootView.findViewById(R.id.show7);
        mShowView8 = mRootView.findViewById(R.id.show8);
        tv_answer1 = mRootView.findViewById(R.id.tv_answer1);
        tv_answer2 = mRootView.findViewById(R.id.tv_answer2);
        tv_answer3 = mRootView.findViewById(R.id.tv_answer3);
        tv_answer4 = mRootView.findViewById(R.id.tv_answer4);
        tv_answer5 = mRootView.findViewById(R.id.tv_answer5);
        tv_answer6 = mRootView.findViewById(R.id.tv_answer6);
        // Looked up as the seventh answer's image, matching the ImageView field that initData
        // fills.
        iv_answer7 = mRootView.findViewById(R.id.iv_answer7);
        tv_answer8 = mRootView.findViewById(R.id.tv_answer8);
    }
}
