package com.torrario.mamainst.ui.fragment;

/**
 * 主界面底部标签页的基类
 */
public class BaseTabFragment extends BaseFragment {
}
