/*
 * Reads a response body as UTF-8 text and parses it with fastjson into the return type Retrofit
 * declared, such as BaseResponseEntity<TripDetailEntity>.
 */
package app.network.convert;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final Type type;

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        // finally closes the body even when reading or parsing throws, so a malformed response
        // still releases its connection.
        try {
            BufferedSource bufferedSource = Okio.buffer(responseBody.source());
            String content = bufferedSource.readUtf8();
            bufferedSource.close();
            return JSON.parseObject(content, type);
        } finally {
            //safeClose
            responseBody.close();
        }
    }

    public JsonResponseBodyConverter(Type type) {
        this.type = type;
    }
}
