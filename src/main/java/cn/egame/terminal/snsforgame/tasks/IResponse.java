/*
 * Carries a finished request's list of records, a result code and any extra values back to the
 * caller.
 */
package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.bean.IData;

import java.util.ArrayList;

/**
 * 异步请求的结果回调
 */
public interface IResponse {
	public void response(ArrayList<IData> resultList, int resultCode, Object... objects);
}
