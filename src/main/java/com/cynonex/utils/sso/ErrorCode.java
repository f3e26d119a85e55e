package com.cynonex.utils.sso;

public interface ErrorCode {

    // PageProcess Error
    int SUCCESS = 0;
    int UNKNOWN = -1;

    // Sso Error
    int CANCELED = -2; // 用户取消
}
