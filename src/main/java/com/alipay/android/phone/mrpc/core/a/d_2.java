/*
 * Parses the response bytes as JSON and returns its result field: any resultStatus other than 1000
 * raises RpcException with the tips text, and the field comes back as a string when a is
 * String.class, else through ea.JsonDecoder.decode with a.
 */
package com.alipay.android.phone.mrpc.core.a;

import com.alipay.android.phone.mrpc.core.RpcException;

import java.lang.reflect.Type;

import org.json.JSONObject;

public final class d_2 extends a_2 {
	public d_2(Type type, byte[] b) {
		super(type, b);
	}

	@Override
	public final Object a() {
		try {
			String jsonText = new String(b);
			Thread.currentThread().getId();
			JSONObject json = new JSONObject(jsonText);

			if (json.getInt("resultStatus") != 1000) {
				String tips = json.optString("tips");
				throw new RpcException(Integer.valueOf(json.getInt("resultStatus")), tips);
			}

			if (a == String.class) {
				return json.optString("result");
			}

			return ea.JsonDecoder.decode(json.optString("result"), a);
		} catch (RpcException e) {
			throw e;
		} catch (Exception e) {
			throw new RpcException(Integer.valueOf(10), "response  =" + new String(b) + ":" + (e == null ? "" : e
					.getMessage()));
		}

	}
}
