/*
 * Builds an RPC request body as a UTF-8 URL-encoded form: extParam only when one was given through
 * a(Object), then operationType from a, the id from c, and requestData, sent as "[]" when null.
 * a(Object) has to run before a() for extParam to be included.
 */
package com.alipay.android.phone.mrpc.core.a;

import com.alipay.android.phone.mrpc.core.RpcException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class e_2 extends b_2 {
	private Object d;
	protected int c;

	public e_2(int id, String operationType, Object requestData) {
		super(operationType, requestData);
		this.c = id;
	}

	@Override
	public final void a(Object extParam) {
		this.d = extParam;
	}

	@Override
	public final byte[] a() {
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			if (d != null)
				nvps.add(new BasicNameValuePair("extParam", ea.JsonEncoder.encode(d)));
			nvps.add(new BasicNameValuePair("operationType", a));
			nvps.add(new BasicNameValuePair("id", c + ""));
			Objects.toString(this.b);
			nvps.add(new BasicNameValuePair("requestData", b == null ? "[]" : ea.JsonEncoder.encode(b)));
			return URLEncodedUtils.format(nvps, "utf-8").getBytes();
		} catch (Exception e) {
			// Any encoding failure becomes RpcException code 9, keeping the cause.
			throw new RpcException(Integer.valueOf(9), "request  =" + b + ":" + (e == null ? "" : e.getMessage()), e);
		}
	}
}
