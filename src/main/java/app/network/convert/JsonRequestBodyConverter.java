/*
 * Serializes a request body object with fastjson into UTF-8 JSON bytes labelled application/json.
 */
package app.network.convert;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public RequestBody convert(T value) {
        return RequestBody.create(MEDIA_TYPE_JSON, JSON.toJSONBytes(value));
    }

}
