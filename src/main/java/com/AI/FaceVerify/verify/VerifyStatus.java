package com.AI.FaceVerify.verify;

public class VerifyStatus {

    public static class ALIVE_DETECT_TYPE_ENUM {
        public static final int OPEN_MOUSE = 1;// 张嘴
        public static final int SMILE = 2;// 笑一笑
        public static final int BLINK = 3;// 眨眼
        public static final int SHAKE_HEAD = 4;// 摇头
        public static final int NOD_HEAD = 5;//点头
        public static final int INIT_ALIVE_ERROR = 10;//init_alive api调用出错

        /**
         * NO_NOSE and NO_EYE share the value 11, so they cannot be told apart.
         */
        public static final int NO_NOSE = 11; //缺少 鼻 关键点
        public static final int NO_EYE = 11;        //缺少 左眼 关键点
        public static final int NO_MOUSE = 12;      //缺少 嘴 关键点
        public static final int NO_CHEEK = 13;        //缺少 左右脸颊 关键点
        public static final int LAND_MARK_ALL = 14;//缺少多种关键点
    }

    public static class VERIFY_DETECT_TIPS_ENUM{
        /**
         * Failure codes are negative; success uses a distinct positive value.
         */
        public static final int ACTION_OK = 10086;         //对比成功
        public static final int ACTION_FAILED = -1;         //对比失败
        public static final int ACTION_TIME_OUT = -2;       //倒计时结束，无结果
        public static final int ACTION_NO_FACE = -3;        //未检测到人脸
        public static final int ACTION_PROCESS = -4;        //动作未完成 才能比对
        public static final int ACTION_NO_MATCH = -5;       //未检测到匹配的人脸
        public static final int ACTION_NO_BASE_IMG = -6;       //没有人脸库
    }
}
