package com.calrafen.weizuche.bean;

import java.util.ArrayList;

/**
 * 省
 * 
 */
public class ProvinceBean {
	/**
	 * 省名称
	 */
	public String name;
	/**
	 * 省包含城市名称
	 */
	public ArrayList<String> list;
}
