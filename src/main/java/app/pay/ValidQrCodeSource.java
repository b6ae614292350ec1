/*
 * Serves a still-usable cached entity as if the server had returned it. It emits one response with
 * code 0000 and an empty description, synchronously, then completes.
 */
package app.pay;

import com.torderix.tjsdk.entity.BaseResponseEntity;
import com.torderix.tjsdk.entity.QRCodeDataEntity;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Function;

public class ValidQrCodeSource implements ObservableSource<BaseResponseEntity<QRCodeDataEntity>> {
    public final QRCodeDataEntity entity;
    
    public ValidQrCodeSource(final Function<Long, ObservableSource<BaseResponseEntity<QRCodeDataEntity>>> src, final QRCodeDataEntity entity) {
        this.entity = entity;
    }
    
    @Override
    public void subscribe(Observer<? super BaseResponseEntity<QRCodeDataEntity>> observer) {
        observer.onSubscribe(Disposables.empty());
        BaseResponseEntity<QRCodeDataEntity> cr = new BaseResponseEntity<>();
        // Clearing the flag on the cached entity makes queryQrCode save it without resetting
        // QRCODEGENCOUNT and QRCODETOTALCOUNT, so build counting carries on.
        this.entity.setNeedRefresh(false);
        cr.setResultData(this.entity);
        cr.setResultCode("0000");
        cr.setResultDesc("");
        observer.onNext(cr);
        observer.onComplete();
    }
}
