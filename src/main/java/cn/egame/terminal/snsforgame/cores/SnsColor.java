/*
 * Two colour choices; the session tests map BLUE and RED to the blue and red font templates.
 */
package cn.egame.terminal.snsforgame.cores;

/**
 * getColorString可用的文字颜色
 */
public enum SnsColor {
	BLUE, RED
}
