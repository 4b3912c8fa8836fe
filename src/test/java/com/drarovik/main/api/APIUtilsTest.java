/*
 * Runs one exam-type request through APIUtils.RequestBuilder against the test server and checks
 * that the JSON reply is decoded into TheTestTypeResult objects matching the server's seed data.
 */
package com.drarovik.main.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarovik.main.JobTestBase;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.TheTestTypeResult;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class APIUtilsTest extends JobTestBase {

	/** One signed request to the backend stand-in, its data bound to the caller's type. */
	@Test
	public void signedRequestReadsTheAnswer() {
		// The assertions read the callback as soon as request returns, so the reply must already
		// be decoded into it by then.
		JSONCallback<TheTestTypeResult[]> callback = new APIUtils.RequestBuilder<TheTestTypeResult[]>(null, TheTestTypeResult[].class)
				.request(RuntimeEnvironment.getApplication().getResources(), R.string.api_the_test_type_url,
						new HashMap<String, Object>(), RuntimeEnvironment.getApplication());
		// On failure, the assertion message is the callback's own error text.
		assertTrue(callback.getMsg(), callback.getSuccess());
		// One decoded object is expected per seeded exam type.
		assertEquals(server.seed().getAsJsonArray("examTypes").size(), callback.getData().length);
		assertTrue(callback.getData()[0].exam.size() > 0);
	}
}
