/*
 * Parses a JSON body into the type argument a subclass supplies and hands it to the typed
 * onSuccess, with no signature check.
 */
package response;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;

public class JsonResponseCallback<T> extends ResponseCallback<T> {

	@Override
	public void onSuccess(String result) {
		ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
		T response = JSON.parseObject(result, (Class<T>) type.getActualTypeArguments()[0]);
		onSuccess(response);
	}

	@Override
	public void onSuccess(T result) { }
}
