package com.garlavio.util.code.config;

import java.util.Properties;

/**
 * 配置面板接口
 */
public interface IConfigPanel {
	
	/** 获取配置项 */
	Properties getConfig();
	
	/** 当窗口打开的时候调用 */
	void onWindowOpened();
	
	/** 当窗口关闭的时候调用 */
	void onWindowClosed();
	
}
