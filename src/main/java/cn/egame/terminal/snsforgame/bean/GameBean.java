/*
 * Parses one game record from JSON and formats its size for display. The icon bitmap is held in
 * the base class.
 */
package cn.egame.terminal.snsforgame.bean;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class GameBean extends BaseIconBean implements IData {
	private int gid;
	private String name;
	private String icon_url;
	private String download_url;
	private String tag;
	private int size;
	private int count_user;
	private String package_name;

	/**
	 * optString gives an empty string for a missing key and the text "null" for a JSON null. Both
	 * results count as absent for the two URLs and become real nulls.
	 */
	public GameBean(JSONObject obj) {
		gid = obj.optInt("gid");
		name = obj.optString("name");
		icon_url = obj.optString("icon_url");
		if ("null".equals(icon_url) || "".equals(icon_url)) {
			icon_url = null;
		}
		download_url = obj.optString("download_url");
		if ("null".equals(download_url) || "".equals(download_url)) {
			download_url = null;
		}
		tag = obj.optString("tag");
		if (tag != null) {
			// Removes square brackets and double quotes, so a tag like ["a","b"] becomes a,b.
			tag = tag.replaceAll("[\\[\\]]", "").replaceAll("\"", "");
		}
		size = obj.optInt("size");
		count_user = obj.optInt("count_user");
		package_name = obj.optString("package_name");
	}

	public GameBean(int gid, String name, String icon_url) {
		this.gid = gid;
		this.name = name;
		this.icon_url = icon_url;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getTag() {
		return tag;
	}

	public int getSize() {
		return size;
	}

	public int getCount_user() {
		return count_user;
	}

	public String getPackage_name() {
		return package_name;
	}

	/**
	 * Divides size by 1024 and prints it with one decimal: 2560 gives "2.5M", and 512 gives ".5M"
	 * because the pattern has no integer digit. Zero is special-cased as "0M".
	 */
	public String getSizeStr() {
		String sizeStr = "";
		if (size == 0) {
			sizeStr = "0M";
		} else {
			DecimalFormat decimalFormat = new DecimalFormat(".0");
			float bound = ((float) size) / 1024;
			sizeStr = decimalFormat.format(bound) + "M";
		}
		return sizeStr;
	}

}
