package cn.egame.terminal.snsforgame.bean;

/**
 * 列表数据实体
 */
public interface IData {
}
