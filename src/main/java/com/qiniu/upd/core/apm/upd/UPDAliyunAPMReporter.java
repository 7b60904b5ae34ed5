/*
 * Collects UPD events in an in-memory queue and uploads them one at a time as JSON over HTTP POST
 * to a log service endpoint. record only enqueues the event. A dedicated HandlerThread, started by
 * the constructor of the static instance, runs checkAndUpload forever. That loop takes each event
 * off the queue, wraps it with buildAliyunInfo and sends it with doUpload. A single consumer keeps
 * uploads in queue order.
 */
package com.qiniu.upd.core.apm.upd;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.qiniu.logger.Logger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UPDAliyunAPMReporter {
	private static final String TAG = "AliyunAPMReporter";

	private static final String REPORT_API_URL
			= "https://sjb.cn-shanghai.log.aliyuncs.com/logstores/sjb/track";
	private static final String REPORT_API_VERSION = "0.6.0";
	private static final String REPORT_BODY_RAW_SIZE = "1234";
	private static final int HTTP_CALL_TIMEOUT_IN_MS = 10 * 1000;

	/**
	 * Built when the class is initialized, so the upload thread starts on first use of the class.
	 */
	private static final UPDAliyunAPMReporter instance = new UPDAliyunAPMReporter();

	/**
	 * Writes byte, short, int, long and boolean values, boxed or not, as JSON strings: succeed
	 * false becomes "false". Unregistered types such as double stay numeric.
	 */
	private final Gson stringGson;

	/**
	 * Unbounded queue that links callers of record to the upload thread.
	 */
	private final LinkedBlockingQueue<UPDEvent> eventQueue
			= new LinkedBlockingQueue<>();
	private final HandlerThread handlerThread
			= new HandlerThread(TAG);
	private final Handler handler;

	private UPDAliyunAPMReporter() {
		GsonBuilder builder = new GsonBuilder();
		stringGson = builder
				.registerTypeAdapter(byte.class, new StringSerializer())
				.registerTypeAdapter(short.class, new StringSerializer())
				.registerTypeAdapter(int.class, new StringSerializer())
				.registerTypeAdapter(long.class, new StringSerializer())
				.registerTypeAdapter(boolean.class, new StringSerializer())
				.registerTypeAdapter(Byte.class, new StringSerializer())
				.registerTypeAdapter(Short.class, new StringSerializer())
				.registerTypeAdapter(Integer.class, new StringSerializer())
				.registerTypeAdapter(Long.class, new StringSerializer())
				.registerTypeAdapter(Boolean.class, new StringSerializer())
				.create();

		// getLooper waits for the looper only if the thread was started first.
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		// This task never returns, so the handler thread does nothing else.
		handler.post(new Runnable() {
			@Override
			public void run() {
				checkAndUpload();
			}
		});
	}

	/**
	 * The runtime class drives serialization, so subclass fields appear and null fields are
	 * omitted. Example: {"__logs__":[{"event_layer":"upd","event_id":"request_jarvis_conf",...}]}.
	 */
	private String buildAliyunInfo(UPDEvent event) {
		JsonObject topObject = new JsonObject();
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(stringGson.toJsonTree(event));
		topObject.add("__logs__", jsonArray);
		return stringGson.toJson(topObject);
	}

	private void checkAndUpload() {
		while (true) {
			UPDEvent event = null;
			try {
				// Times out after 10 seconds with null, and the outer loop polls again.
				event = eventQueue.poll(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				Logger.info(TAG + "checkAndUpload error = " + e.getMessage());
				// Backs off 10 seconds after an interrupt or other polling failure.
				SystemClock.sleep(HTTP_CALL_TIMEOUT_IN_MS);
			}

			// A failed upload retries the same event every 10 seconds until it succeeds or the server
			// refuses it. Events queued behind it wait meanwhile.
			while (event != null) {
				// The event is serialized again on each attempt.
				if (doUpload(buildAliyunInfo(event))) {
					event = null;
				} else {
					SystemClock.sleep(HTTP_CALL_TIMEOUT_IN_MS);
				}
			}
		}
	}

	/**
	 * Returns true for status 200 and for a client error (4xx), which a retry of the same event
	 * cannot pass. Any other status or any exception counts as failure.
	 */
	private static boolean doUpload(String data) {
		// Stays true for a 200 response.
		boolean result = true;
		HttpURLConnection urlConnection = null;
		BufferedWriter writer = null;

		try {
			URL url = new URL(REPORT_API_URL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(HTTP_CALL_TIMEOUT_IN_MS);
			urlConnection.setReadTimeout(HTTP_CALL_TIMEOUT_IN_MS);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("x-log-apiversion", REPORT_API_VERSION);
			urlConnection.setRequestProperty("x-log-bodyrawsize", REPORT_BODY_RAW_SIZE);
			urlConnection.setDoOutput(true);

			// The payload is sent as UTF-8.
			writer = new BufferedWriter(new OutputStreamWriter(
					urlConnection.getOutputStream(), StandardCharsets.UTF_8));

			writer.write(data);
			writer.flush();

			// Sends the request and blocks for the status, up to the 10-second read timeout.
			int statusCode = urlConnection.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				// Example: 400 yields true and the event is dropped. 502 yields false and the
				// event is retried.
				result = statusCode >= 400 && statusCode < 500;
				Logger.info(TAG + "APM report failed, code = " + statusCode);
				// The error body is drained in 1024-byte reads just for the log.
				InputStream errorStream = urlConnection.getErrorStream();
				if (errorStream != null) {
					byte[] buffer = new byte[1024];
					int read;
					StringBuilder builder = new StringBuilder();
					while ((read = errorStream.read(buffer)) != -1) {
						String readString = new String(buffer, 0, read);
						builder.append(readString);
					}
					Logger.info(TAG + "APM report failed, error message = " + builder.toString());
				}
			}
		} catch (Exception e) {
			// Any connect, timeout or write exception means the same event is retried.
			result = false;
			Logger.info(TAG + "APM report failed, error message = " + e.getMessage());
		} finally {
			// The writer and connection are released on success and on failure.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return result;
	}

	public static UPDAliyunAPMReporter getInstance() {
		return instance;
	}

	/**
	 * Non-blocking because the queue has no capacity limit. The upload happens later on the
	 * background thread.
	 */
	public void record(UPDEvent event) {
		eventQueue.offer(event);
	}

	private static class StringSerializer implements JsonSerializer<Object> {
		@Override
		public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
			// Example: 7 becomes "7" and true becomes "true".
			return new JsonPrimitive(src.toString());
		}
	}

}
