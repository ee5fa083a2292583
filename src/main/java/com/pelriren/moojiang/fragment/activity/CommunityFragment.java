package com.pelriren.moojiang.fragment.activity;

import androidx.fragment.app.Fragment;

/**
 * 社区
 */
public class CommunityFragment extends Fragment {
}
