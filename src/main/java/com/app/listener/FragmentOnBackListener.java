/*
 * Callback contract implemented by the hosting screen; it is handed a BaseFragment, or null.
 */
package com.app.listener;

import com.app.ui.fragment.BaseFragment;

/**
 * 由Activity实现：Fragment登记后，返回键交给该Fragment处理；传null取消登记
 */
public interface FragmentOnBackListener {

	void setOnBackFragment(BaseFragment fragment);
}
