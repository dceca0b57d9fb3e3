/*
 * Abstract receiver for verification outcomes: completion result, closest 1:N match, failure code
 * and progress tips.
 */
package com.AI.FaceVerify.verify;

/**
 * 返回结果
 */
public abstract class ProcessCallBack {
    public abstract void onCompleted(boolean success);//成功or失败

    public abstract void onMostSimilar(String person);//1:N最相似结果

    public abstract void onFailed(int code);//失败原因

    public abstract void onProcessTips(int time);//其他提示
}
