package com.calrafen.weizuche.bean;

//升级
public class UpdateVersionBean {
	/**
	 * 下载路径
	 */
	public String downloadUrl;
	/**
	 * 是否强制更新
	 */
	public String forceUpdate;
	/**
	 * 是否需要更新
	 */
	public String needUpdate;
	/**
	 * 新版本描述
	 */
	public String newVersionDesc;
}
