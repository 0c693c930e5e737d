package com.example.lion.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有主界面标签页的基类
 */
public class BaseFragment extends Fragment {
}
