/*
 * Reads paging counters from a JSON response and decides whether every item of a list has been
 * fetched.
 */
package cn.egame.terminal.snsforgame.bean;

import org.json.JSONObject;

public class PageBean {

	private int page;
	private int total;
	private int count_click;
	private int count_visitor;

	public PageBean(JSONObject obj) {
		page = obj.optInt("page");
		total = obj.optInt("total");
		count_click = obj.optInt("count_click");
		count_visitor = obj.optInt("count_visitor");
		// When page is missing but a total exists, the page count is read from the "pageCount" key
		// instead.
		if (page == 0 && total != 0) {
			page = obj.optInt("pageCount");
		}
	}

	public int getTotal() {
		return total;
	}

	/**
	 * 判断该页的类容是否返回齐全
	 * 
	 * @param count
	 *            ： 已经获取到的数量
	 * */
	public boolean isAll(int count) {
		// With no total, or with at most one page, the list counts as complete. Otherwise, 40
		// items fetched of a total of 45 on page 3 returns false.
		return (total == 0 || page <= 1) ? true : (count >= total);
	}

	public int getCount_visitor() {
		return count_visitor;
	}

	public int getCount_click() {
		return count_click;
	}
	
	public void setCount_click(JSONObject obj) {
		count_click = obj.optInt("count_click");
	}

	public void setTotal(JSONObject obj) {
		total = obj.optInt("total");
	}

}
