/*
 * Used by the query when no cached code is usable and the device is offline. It emits one response
 * with the cached entity, code 99999 and a fixed message, then completes. The caller therefore
 * gets an answer without waiting on a request that cannot be sent.
 */
package app.pay;

import com.torderix.tjsdk.entity.BaseResponseEntity;
import com.torderix.tjsdk.entity.QRCodeDataEntity;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Function;

public class NetworkErrorQrCodeSource implements ObservableSource<BaseResponseEntity<QRCodeDataEntity>> {
    public final QRCodeDataEntity entity;
    
    public NetworkErrorQrCodeSource(final Function<Long, ObservableSource<BaseResponseEntity<QRCodeDataEntity>>> src, final QRCodeDataEntity entity) {
        this.entity = entity;
    }
    
    @Override
    public void subscribe(Observer<? super BaseResponseEntity<QRCodeDataEntity>> observer) {
        observer.onSubscribe(Disposables.empty());
        BaseResponseEntity<QRCodeDataEntity> cr = new BaseResponseEntity<>();
        cr.setResultData(this.entity);
        cr.setResultCode("99999");
        cr.setResultDesc("很抱歉，请码授权失败，请连接网络后重试。");
        observer.onNext(cr);
        observer.onComplete();
    }
}
