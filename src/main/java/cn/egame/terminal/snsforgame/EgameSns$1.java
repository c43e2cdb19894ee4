package cn.egame.terminal.snsforgame;
