/*
 * Fetches the user's trip records, sets each record's displayed amount and state, and passes the
 * list to QueryBusDataCallBack. tripRecordList signs the request and sends it with id 0. onSuccess
 * parses the reply into a BaseHttpResult of BybusDataObject, rewrites the records in place and
 * reports them with code "0". An empty or missing list gives code "1", and a server failure gives
 * the response's error code and text. Every path ends with destory().
 */
package com.valdabex.qrcitylibrary.presenter;

import android.text.TextUtils;

import com.valdabex.qrcitylibrary.base.BaseHttpResult;
import com.valdabex.qrcitylibrary.base.BasePresenter;
import com.valdabex.qrcitylibrary.bean.ByBusDataReq;
import com.valdabex.qrcitylibrary.bean.BybusDataObject;
import com.valdabex.qrcitylibrary.bean.TripRecordListBean;
import com.valdabex.qrcitylibrary.callback.QueryBusDataCallBack;
import com.valdabex.qrcitylibrary.net.Signature;
import com.valdabex.qrcitylibrary.net.ExceptionHandle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ByBusPre extends BasePresenter<QueryBusDataCallBack, ResponseBody> {

    public ByBusPre(QueryBusDataCallBack baseView) {
        super(baseView);
    }

    @Override
    public void subscribe(int id) {

    }

    @Override
    public void onSuccess(ResponseBody responseBody, int id) {
        String body = null;
        try {
            body = responseBody.string();
        } catch (IOException e) {
            onError(ExceptionHandle.handleException(e).message, id);
            return;
        }
        Gson gson= new Gson();
        // The TypeToken keeps the generic type, so Gson can fill bizModel as a BybusDataObject.
        BaseHttpResult<BybusDataObject> baseHttpResult=gson.fromJson(body,new TypeToken<BaseHttpResult<BybusDataObject>>(){}.getType());
        if (baseHttpResult.getResult().equals("ok")){
            if (baseHttpResult.getBizModel().getQrTradeRecordList()==null||baseHttpResult.getBizModel().getQrTradeRecordList().size()==0){
                baseView.QueryBusDataResult("1",null,"无数据");
            }else {
                for (TripRecordListBean listBean:baseHttpResult.getBizModel().getQrTradeRecordList()){
                    // Records without a supplement (isAppend empty or not "1") show amountPay, and
                    // recordState is "1" only when state is "1"; for example, state "2" gives
                    // recordState "0".
                    if (TextUtils.isEmpty(listBean.getIsAppend())||!listBean.getIsAppend().equals("1")){
                        listBean.setPayMoney(listBean.getAmountPay());
                        if (listBean.getState().equals("1")){
                            listBean.setRecordState("1");
                        }else {
                            listBean.setRecordState("0");
                        }
                        continue;
                    }
                    // For a supplemented record, an empty travelIdAppend means the supplement is
                    // settled; for example, travelIdAppend "T1" gives recordState "0" and payMoney
                    // from amountAppend.
                    if (TextUtils.isEmpty(listBean.getTravelIdAppend())){
                        listBean.setRecordState("1");//有补款且已补款
                        listBean.setPayMoney(listBean.getAmountPay());
                    }else {
                        listBean.setRecordState("0");//有补款且未补款
                        listBean.setPayMoney(listBean.getAmountAppend());//补款记录显示补款订单
                    }
                }
                // The same list objects, now modified, are handed to the callback.
                baseView.QueryBusDataResult("0",baseHttpResult.getBizModel().getQrTradeRecordList(),"成功");
            }
        }else {
            baseView.QueryBusDataResult(baseHttpResult.getResponse().getErrorCode(),null,baseHttpResult.getResponse().getErrorText());
        }
        destory();
    }

    @Override
    public void onError(String errorMsg, int id) {
        baseView.QueryBusDataResult(errorMsg, null, "网络连接失败");
        destory();
    }

    public void tripRecordList(ByBusDataReq req){
        try {
            req.setSign(Signature.getSign(req));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendHttp(Api.tripRecordList(req),0);
    }

}
