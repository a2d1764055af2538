package kr.co.soldera.soldera.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the RUM (real user monitoring) events PlayerController sends through
 * LmsSender.sendRumData: pause, seek and play (with the buffering time after a seek), each as a
 * Kafka REST record body ({"records":[{"value":{...}}]}, the application/vnd.kafka.json.v1+json
 * type HttpsRequestTask posts). Positions are in seconds.
 */
public class PlayerEventReporter {
	private final String url;
	private final String mediaUrl;
	private long position;
	private long prevPositionTime;
	private long bufferingPosition;
	private long bufferingStartTime;
	private long bufferingMillis;
	private String pbRate = "1.0x";

	public PlayerEventReporter(String url, String mediaUrl) {
		this.url = url;
		this.mediaUrl = mediaUrl;
	}

	public String getUrl() {
		return url;
	}

	public void updatePosition(long seconds) {
		position = seconds;
		prevPositionTime = seconds;
	}

	public void updatePositionOnly(long seconds) {
		position = seconds;
	}

	public void setPrevPositionTime(long seconds) {
		prevPositionTime = seconds;
	}

	public void markBufferingStart(long seconds) {
		bufferingPosition = seconds;
		bufferingStartTime = System.currentTimeMillis();
	}

	public void updateBufferingPosition(long seconds) {
		position = seconds;
		bufferingMillis = bufferingStartTime == 0 ? 0 : System.currentTimeMillis() - bufferingStartTime;
		bufferingStartTime = 0;
	}

	public void setPbRate(String pbRate) {
		this.pbRate = pbRate;
	}

	public String toPausedJson() {
		return toJson("pause", position, null);
	}

	public String toSeekingJson() {
		return toJson("seek", bufferingPosition, null);
	}

	public String toPlayJson() {
		return toJson("play", position, null);
	}

	public String toPlayWithBufferingJson() {
		return toJson("play", position, Long.valueOf(bufferingMillis));
	}

	private String toJson(String event, long pos, Long buffering) {
		try {
			JSONObject value = new JSONObject();
			value.put("event", event);
			value.put("media", mediaUrl);
			value.put("position", pos);
			value.put("prev_position", prevPositionTime);
			value.put("pb_rate", pbRate);
			if (buffering != null) {
				value.put("buffering_ms", buffering.longValue());
			}
			value.put("ts", System.currentTimeMillis());
			JSONObject record = new JSONObject();
			record.put("value", value);
			JSONObject body = new JSONObject();
			body.put("records", new JSONArray().put(record));
			return body.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
