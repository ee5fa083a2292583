package com.pelriren.moojiang.fragment.activity;

import androidx.fragment.app.Fragment;

/**
 * 用户中心
 *
 */
public class UserFragment extends Fragment {
}
