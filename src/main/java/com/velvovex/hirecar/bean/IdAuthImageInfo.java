/*
 * Holds one image entry under review: its remote URL, review status and status text, a placeholder
 * drawable resource, and the path of a newly chosen local replacement. The four is... predicates
 * compare status against the static constants. statusStr is exposed only as a failure reason. The
 * constructor derives a route name from fileName plus the current time in milliseconds, and
 * deleteImage removes local files whose names start with that same fileName.
 */
package com.velvovex.hirecar.bean;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.Calendar;

public class IdAuthImageInfo implements Serializable {
	/**
	 * Values that status is compared against. The predicates call equals on the constant, so a
	 * null status makes each of them return false instead of throwing.
	 */
	public static String IDENTIFY_INIT = "identify_init";
	public static String IDENTIFY_SUCCESS = "identify_success";
	public static String IDENTIFY_FAIL = "identify_fail";
	public static String IDENTIFING = "identifing";

	private String imgUrl; // 图片url
	private String status; // 审核状态
	private String statusStr; // 审核状态文字说明
	private int defaultPicResource; // 图片的没有初始化的图片
	private int index;
	private String routeName; // 图片存路径的名字，由文件名前缀加当前时间戳生成
	private String newImgPath; // 新选择的图片的路径，为空就是没有改动图片

	private String fileName;

	public void updateInfo(String imgUrl, String status, String statusStr) {
		this.imgUrl = imgUrl;
		this.status = status;
		this.statusStr = statusStr;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * 图片文件名称（以"/"开头）
	 */
	public String getRouteName() {
		return routeName;

	}

	public int getDefaultPicResource() {
		return defaultPicResource;
	}

	public IdAuthImageInfo(String imgUrl, String status, String statusStr, int defaultPic, int index, String fileName) {
		this.imgUrl = imgUrl;
		this.statusStr = statusStr;
		this.status = status;
		this.defaultPicResource = defaultPic;
		this.index = index;
		this.fileName = fileName;
		// The route name is fixed at construction; call updateRouteName again to get a new
		// timestamped name.
		updateRouteName();
	}

	public void updateRouteName() {
		// There is no separator between name and time: fileName "front" at 123456 ms gives
		// "/front123456".
		routeName = "/" + fileName + Calendar.getInstance().getTimeInMillis();
	}

	public boolean isIdentifySuccess() {
		return IDENTIFY_SUCCESS.equals(status);
	}

	public boolean isIdentifing() {
		return IDENTIFING.equals(status);
	}

	public boolean isIdentifyFail() {
		return IDENTIFY_FAIL.equals(status);
	}

	public boolean isIdentifyInit() {
		return IDENTIFY_INIT.equals(status);
	}

	public boolean isChangeImage() {
		// True only when a non-null, non-empty replacement path has been set.
		return !TextUtils.isEmpty(newImgPath) ? true : false;
	}

	public String getNewImage() {
		// A null path is turned into "", so callers never receive null.
		return TextUtils.isEmpty(newImgPath) ? "" : newImgPath;
	}

	public void setNewImage(String newImgPath) {
		this.newImgPath = newImgPath;
	}

	/**
	 * 删除目录下以本图片文件名开头的文件
	 * 
	 * @param filePath 图片所在目录
	 */
	public void deleteImage(String filePath) {
		File imgDir = new File(filePath);
		String[] paths = imgDir.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// Matching is by prefix, so it catches the timestamped names built from the same
				// fileName, and also any other file that begins with it.
				return filename.startsWith(fileName);
			}
		});

		// 目录不存在或无法读取时list返回null
		if (paths == null) {
			return;
		}

		for (String temp : paths) {
			File del = new File(imgDir, temp);
			// The boolean result of delete is ignored, so a file that cannot be removed stays in
			// place without any signal.
			del.delete();
		}
	}

	public String getImageFailReason() {
		// statusStr is returned only when status is IDENTIFY_FAIL; every other status gives "".
		return isIdentifyFail() ? statusStr : "";
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
