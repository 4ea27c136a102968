package com.garlavio.util.code.config;

/**
 * 配置面板日志接口
 */
public interface IConfigLog {
	
	/** 写日志 */
	void write(String log);
}
