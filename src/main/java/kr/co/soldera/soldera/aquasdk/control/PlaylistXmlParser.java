/*
 * Collects playlist entries from a parsed XML DOM tree and marks the entry that playback starts
 * from. parseNodes walks elements recursively. An element with exactly one child is read as a
 * single value, and of these only start is kept, as the start video id. A content element with any
 * other child count becomes a VideoInfo. markStartItem has to run after parsing, once startIndex
 * and the item list are complete.
 */
package kr.co.soldera.soldera.aquasdk.control;

import java.util.ArrayList;

import kr.co.soldera.soldera.model.VideoInfo;
import kr.co.soldera.soldera.player.activity.AquaActivity;
import kr.co.soldera.soldera.util.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlaylistXmlParser {
	private AquaActivity activity;
	private ArrayList<VideoInfo> items;
	private String currentKey;
	private int startIndex;

	public PlaylistXmlParser(AquaActivity activity) {
		items = new ArrayList<VideoInfo>();
		currentKey = null;
		startIndex = 0;
		this.activity = activity;
	}

	/**
	 * Only the first child is read, and only when it is text or CDATA. Names are compared
	 * case-insensitively. An unparseable start value is logged and the previous start id is kept.
	 */
	private void parseNodeValue(String nodeName, NodeList list) {
		if (nodeName == null) {
			return;
		}
		Node node = list.item(0);
		String name = nodeName.toLowerCase();
		String value;
		if (node.getNodeType() == Node.TEXT_NODE
				|| node.getNodeType() == Node.CDATA_SECTION_NODE) {
			value = node.getNodeValue();
			Logger.logDebug("NODE VALUE: [" + name + "] [" + value + "]");
			if ("start".equals(name) && value != null) {
				try {
					startIndex = Integer.parseInt(value.trim());
				} catch (Exception err) {
					Logger.logErrorWithThrowable("parseXMLValue", err);
				}
			}
		}
	}

	private void addMediaItem(NodeList list) {
		VideoInfo info = new VideoInfo(list);
		items.add(info);
	}

	/**
	 * Finds the first item whose video id equals the start id and flags it, then returns a new
	 * list in the same order that also replaces items. For ids 7, 9 and 12 with start 9, the
	 * second item is flagged. If no id matches, startItem equals the count and nothing is flagged.
	 */
	public ArrayList<VideoInfo> markStartItem() {
		int startItem = 0;
		VideoInfo info;
		int count;

		ArrayList<VideoInfo> sortList = new ArrayList<VideoInfo>();

		count = items.size();
		for (VideoInfo video : items) {
			if (video.getVideoId() == startIndex) {
				break;
			}
			startItem += 1;
		}
		for (int position = 0; position < count; position++) {
			info = items.get(position);
			if (position == startItem) {
				info.setFlag(true);
			}
			sortList.add(info);
		}
		items = sortList;
		return sortList;
	}

	public void parseQueryUrl(String query) {
		// Each part is lowercased before matching, so the listed keys are recognised in any case.
		String[] parts = query.split("&");
		for (String part : parts) {
			String key = part.toLowerCase();
			if (key.startsWith("masterkey=")) {
				continue;
			}
			if (key.startsWith("userid=")) {
				continue;
			}
			if (key.startsWith("serverip=")) {
				continue;
			}
			if (key.startsWith("webservertime=")) {
				continue;
			}
			if (key.startsWith("aquaauth=")) {
				continue;
			}
			if (key.startsWith("timeout=")) {
				continue;
			}
			if (key.startsWith("return_url=")) {
				continue;
			}
			if (key.startsWith("bookmark_url=")) {
				continue;
			}
			if (key.startsWith("d_count=")) {
				continue;
			}
			if (key.startsWith("d_id=")) {
				continue;
			}
			if (key.startsWith("url=")) {
				key = key.substring(4);
			}
		}

	}

	public void parseNodes(NodeList nodes) {
		Node node;
		NodeList list;
		for (int index = 0; index < nodes.getLength(); index++) {
			node = nodes.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				list = node.getChildNodes();
				String name = node.getNodeName();
				// A content element with exactly one child is read as a value here and does not
				// become an item.
				if (list.getLength() == 1) {
					parseNodeValue(name, list);
				} else if ("content".equals(name)) {
					addMediaItem(list);
				} else {
					parseNodes(list);
				}
			}
		}
	}
}
