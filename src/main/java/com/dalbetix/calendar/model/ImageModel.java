/*
 * Pairs an image's file name on the server with its downloaded bytes; DatePageController fills
 * both and stores the pair in the image table, where it is looked up later by that name.
 */
package com.dalbetix.calendar.model;

import com.dbydx.model.IModel;

/**
 * A destination image: its file name on the server and its bytes.
 */
public class ImageModel implements IModel {

	private String imageUrl;
	private byte[] imgData;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public byte[] getImgData() {
		return imgData;
	}

	public void setImgData(byte[] imgData) {
		this.imgData = imgData;
	}

}
