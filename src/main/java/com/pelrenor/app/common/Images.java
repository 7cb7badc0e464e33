/*
 * A fixed static array of sixteen thumbnail image URLs. It repeats the same four addresses four
 * times in the same order, so index i and index i+4 always point to the same image.
 */
package com.pelrenor.app.common;

public class Images {
	public static final String[] imageThumbUrls = new String[] {
			"http://img.tt27.cc/images/img8/20131041453814278.jpg",
			"http://img.tt27.cc/images/img8/20131032042077079.jpg",
			"http://img.tt27.cc/images/img5/20128227112374699.jpg",
			"http://img.tt27.cc/images/img8/201422417393033135.jpg",
			"http://img.tt27.cc/images/img8/20131041453814278.jpg",
			"http://img.tt27.cc/images/img8/20131032042077079.jpg",
			"http://img.tt27.cc/images/img5/20128227112374699.jpg",
			"http://img.tt27.cc/images/img8/201422417393033135.jpg",
			"http://img.tt27.cc/images/img8/20131041453814278.jpg",
			"http://img.tt27.cc/images/img8/20131032042077079.jpg",
			"http://img.tt27.cc/images/img5/20128227112374699.jpg",
			"http://img.tt27.cc/images/img8/201422417393033135.jpg",
			"http://img.tt27.cc/images/img8/20131041453814278.jpg",
			"http://img.tt27.cc/images/img8/20131032042077079.jpg",
			"http://img.tt27.cc/images/img5/20128227112374699.jpg",
			"http://img.tt27.cc/images/img8/201422417393033135.jpg",
			};
}
