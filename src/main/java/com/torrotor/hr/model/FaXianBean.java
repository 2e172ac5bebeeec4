/*
 * Holds one exchange-board listing as plain fields read through getters. Only user_nick_name has a
 * setter, so it is the one value a caller can change after the object is built. Being Serializable
 * lets a listing be handed to another screen inside an Intent extra.
 */
package com.torrotor.hr.model;

import java.io.Serializable;

/**
 * A transfer or donation listing of the exchange board; file_id holds all the goods' picture ids and
 * goods_imgs the ones shown with the listing (both comma-separated).
 */
public class FaXianBean implements Serializable {
	private int id;
	private int goods_id;
	private int family_id;
	private int add_user_id;
	private int is_anonymous;// 0公开发布
	private int status;// 1已取消 2已完成
	private String add_time;
	/**
	 * Split on ',' to get each id, e.g. "12,15" gives two pictures; goods_imgs below uses the same
	 * format.
	 */
	private String file_id;
	private String goods_imgs;
	private String goods_name;
	private String goods_brand;
	private String goods_city;
	private String content;
	private String description;
	private String price;
	private String buy_price;
	private String user_nick_name;

	public int getId() {
		return id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public int getFamily_id() {
		return family_id;
	}

	public int getAdd_user_id() {
		return add_user_id;
	}

	public int getIs_anonymous() {
		return is_anonymous;
	}

	public int getStatus() {
		return status;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getFile_id() {
		return file_id;
	}

	public String getGoods_imgs() {
		return goods_imgs;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_brand() {
		return goods_brand;
	}

	public String getGoods_city() {
		return goods_city;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getBuy_price() {
		return buy_price;
	}

	public String getUser_nick_name() {
		return user_nick_name;
	}

	/**
	 * The only mutator: the poster's display name can be replaced after the listing is read, while
	 * every other field stays as received.
	 */
	public void setUser_nick_name(String user_nick_name) {
		this.user_nick_name = user_nick_name;
	}
}
