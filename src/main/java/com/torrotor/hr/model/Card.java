package com.torrotor.hr.model;

/**
 * 卡片信息
 */

public class Card {
}
