/*
 * Groups gesture tuning values as public, mutable fields with default numbers.
 */
package com.zalmevik.boardapi.config;

/**
 * 手势参数配置
 */
public final class GestureConfig {
	
	public int noneValue = -1;
	public int minCount = 3;
	public int timeoutMs = 60;
}
