package com.zalnovia.account;

/**
 * Owner of the native objects handed to HiMtgAccLogWriter. No member of it is called.
 */
public interface IReleaseNativeObj {
}
