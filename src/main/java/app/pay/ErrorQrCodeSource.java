/*
 * Replays the last stored authorization failure once the single retry is spent. If no failure is
 * stored, it uses code 99999 and a fixed message. Either way it emits one response carrying the
 * cached entity, synchronously inside subscribe, then completes.
 */
package app.pay;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torderix.tjsdk.api.ApiException;
import com.torderix.tjsdk.entity.BaseResponseEntity;
import com.torderix.tjsdk.entity.QRCodeDataEntity;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Function;

import app.network.ByteCodec;

public class ErrorQrCodeSource implements ObservableSource<BaseResponseEntity<QRCodeDataEntity>> {
    public final QRCodeDataEntity entity;
    
    public ErrorQrCodeSource(final Function<Long, ObservableSource<BaseResponseEntity<QRCodeDataEntity>>> src, final QRCodeDataEntity entity) {
        this.entity = entity;
    }
    
    @Override
    public void subscribe(Observer<? super BaseResponseEntity<QRCodeDataEntity>> observer) {
        // Nothing here runs asynchronously, so an empty disposable is enough.
        observer.onSubscribe(Disposables.empty());
        String eStr = ByteCodec.getCache("QRCODEAUTHERROR");
        // A successful query stores an empty string under this key, and isEmpty sends that case to
        // the default branch.
        ApiException e = TextUtils.isEmpty(eStr) ? null : JSON.parseObject(eStr, ApiException.class);
        if (e == null) {
            BaseResponseEntity<QRCodeDataEntity> cr = new BaseResponseEntity<>();
            cr.setResultData(this.entity);
            cr.setResultCode("99999");
            cr.setResultDesc("很抱歉，请码授权失败，请联系客服人员。");
            observer.onNext(cr);
        } else {
            BaseResponseEntity<QRCodeDataEntity> cr = new BaseResponseEntity<>();
            cr.setResultData(this.entity);
            cr.setResultCode(e.getCode());
            cr.setResultDesc(e.getMessage());
            observer.onNext(cr);
        }
        observer.onComplete();
    }
}
