package com.calrafen.weizuche.bean;

/**
 * 车系
 * 
 */
public class Series {
	/**
	 * 车系名称
	 */
	public String seriesName;
	/**
	 * 车系编号
	 */
	public String seriesId;
}
