package com.mirivio.park_car.bean;

/**
 * 提交审车预约订单的结果
 */
public class OriginaOrder extends Base {
}
