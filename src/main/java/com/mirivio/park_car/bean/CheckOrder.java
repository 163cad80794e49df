package com.mirivio.park_car.bean;

/**
 * 预约日期验证结果：1 可预约，0 验证失败，2 当天已满，3 超出预订天数，4 检测站有误
 */
public class CheckOrder extends Base {
}
