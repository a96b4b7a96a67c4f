/*
 * Keeps one static UpdataUi listener and passes a position and path list to it; setCallBack must
 * run before doCallBackData, and a later setCallBack replaces the earlier listener.
 */
package com.belrimex.bean;

import com.belrimex.adapter.UpdataUi;

import java.util.ArrayList;

public class CallBackData {

    private static UpdataUi updataUi;

    public static void setCallBack(UpdataUi updataUi) {
        CallBackData.updataUi = updataUi;
    }


    public static void doCallBackData(int position , ArrayList<String> paths){
        updataUi.upDataUi(position ,paths);
    }

}
