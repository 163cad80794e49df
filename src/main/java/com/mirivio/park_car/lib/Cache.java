/*
 * Static fields shared across screens. They last as long as the process, start as null or false,
 * and each screen reads and writes them directly.
 */
package com.mirivio.park_car.lib;

import java.util.List;
import java.util.Map;

/**
 * 各界面之间共享的状态
 */
public class Cache {
	/** 当前搜索结果（停车场、检测站或救援服务），交给列表界面 */
	public static List<Map<String, String>> PARKS;
	/** 选中的停车场，路线的终点 */
	public static Map<String, String> SELECTED_PARK;
	/** 返回地图时规划到 SELECTED_PARK 的路线 */
	public static boolean NAVIGATE;
	/** 正在显示路线 */
	public static boolean NAVIGATING;
	/** 摇一摇：停车场、检测站、救援 */
	public static boolean SHAKE;
	public static boolean SHAKE_ORIGINA;
	public static boolean SHAKE_CARHELP;
	/** 人找人模式 */
	public static boolean FIND_ME;
}
