package com.obvivex.activity;

import com.obvivex.service.XXService;

/**
 * <p><b>【描述】</b><br>
 * 对fragment回调activity需要实习的接口
 *
 */
public interface FragmentCallBack {
	/**
	 * <p><b>【描述】</b><br>
	 * 获取服务
	 */
	XXService getService();
}
