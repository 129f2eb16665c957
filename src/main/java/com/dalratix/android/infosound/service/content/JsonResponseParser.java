package com.dalratix.android.infosound.service.content;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.parser.ContentParser;
import com.dalratix.android.infosound.service.parser.content.BroadcastersExtensionParser;
import com.dalratix.android.infosound.service.parser.content.CacheEntryParser;
import com.dalratix.android.infosound.service.parser.content.GiftParser;
import com.dalratix.android.infosound.service.parser.content.MounterPageParser;
import com.dalratix.android.infosound.service.parser.content.PreviewParser;
import com.dalratix.android.infosound.service.parser.content.ReferenceRawParser;
import com.dalratix.android.infosound.service.parser.content.RequestDelayParser;
import com.dalratix.android.infosound.service.parser.content.StampImageParser;
import com.dalratix.android.infosound.service.parser.content.StampMessageParser;
import com.dalratix.android.infosound.service.parser.content.UrlParser;
import com.dalratix.android.infosound.service.model.ExpireType;
import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.android.infosound.service.session.SessionBase;
import com.dalratix.android.infosound.service.util.JsonUtils;

import java.util.Date;

/**
 * Analysis data (homepage) acquired.
 */
public final class JsonResponseParser extends SessionBase {
	/**
	 * Homepage data information.
	 */
	public ItemInfo itemInfo;

	/**
	 * itemInfo is always a fresh ItemInfo after construction, so parseResponse can write its
	 * fields without a null check.
	 */
	public JsonResponseParser() {
		itemInfo = null;
		itemInfo = new ItemInfo();
	}

	/** Analysis data of home page. */
	public final boolean parseResponse(int state, String jsonString) {
		// State 1 or 3 reads an ID response; any other state reads a content response. A null
		// jsonString returns false. Fields are written into itemInfo before the checks, so a false
		// result can still leave partial values behind.
		boolean isSuccess = false;
		if (jsonString != null) {
			switch (state) {
			case 1:
			case 3:
				String msg = "parseIdSolutionData: type=" + state + ", jsonString=" + jsonString;

				// In state 1 the "ID" value goes to id. In state 3 it goes to uniqueId and id is left
				// as it was.
				String id = JsonUtils.getString(jsonString, "ID", null);
				if (state == 1) {
					itemInfo.id = id;
				} else {
					itemInfo.uniqueId = id;
				}

				// "URL" is stored in serviceUrl, and only this value decides success for states 1 and 3.
				// Every other key may be missing.
				itemInfo.serviceUrl = JsonUtils.getString(jsonString, "URL", null);
				itemInfo.serviceTitle = JsonUtils.getString(jsonString, "Title", null);
				itemInfo.userInfo = JsonUtils.getBoolean(jsonString, "UserInfo", false);
				itemInfo.analysisExpire = JsonUtils.getLong(jsonString, "Expire");
				itemInfo.code = JsonUtils.getString(jsonString, "Code", null);

				// data correctness check. (failed if type is empty)
				isSuccess = !TextUtils.isEmpty(itemInfo.serviceUrl);
				break;
			default:
				msg = "parseContentData: jsonString=" + jsonString;

				// data analysis.
				String requestText = JsonUtils.getString(jsonString, "ID", null);
				itemInfo.id = requestText;
				// parseBoolean gives false for null and for any text other than "true" (case
				// ignored), so a missing Hub reads as false.
				itemInfo.hub = Boolean.parseBoolean(JsonUtils.getString(jsonString, "Hub", null));
				itemInfo.contentTitle = JsonUtils.getString(jsonString, "Title", null);
				itemInfo.contentUrl = JsonUtils.getString(jsonString, "URL", null);
				itemInfo.contentExpire = JsonUtils.getLong(jsonString, "Expire");
				itemInfo.provider = JsonUtils.getString(jsonString, "Provider", "");

				// thumbnail placement
				String valueH = JsonUtils.getString(jsonString, "ThumbnailImage", "");
				// ThumbnailImage is a nested object and is parsed again from its own text. When it
				// is absent, thumbnailUrl and its sizes keep their previous values. Inside a present
				// thumbnail, -1 marks a missing dimension.
				if (!TextUtils.isEmpty(valueH)) {
					itemInfo.thumbnailUrl = JsonUtils.getString(valueH, "URL", "");
					itemInfo.thumbnailWidth = JsonUtils.getInt(valueH, "Width", -1);
					itemInfo.thumbnailHeight = JsonUtils.getInt(valueH, "Height", -1);
					itemInfo.thumbnailSize = JsonUtils.getInt(valueH, "Size", -1);
				}
				itemInfo.uniqueId = JsonUtils.getString(jsonString, "UniqueID", null);
				itemInfo.cachePolicy = ExpireType.fromValue(JsonUtils.getInt(jsonString, "CachePolicy", -1));

				long lastUpdateTime = JsonUtils.getLong(jsonString, "LastUpdate");
				// -1 is treated as "no LastUpdate". The value is in seconds; for example,
				// 1000000000 becomes 1000000000000 ms for Date.
				if (lastUpdateTime != -1) {
					itemInfo.lastUpdate = new Date(lastUpdateTime * 1000);
				}
				String detail = JsonUtils.getString(jsonString, "Detail", null);
				String type = JsonUtils.getString(detail, "Type", null);
				// messageType receives the Detail type even when no parser below accepts it.
				itemInfo.messageType = type;

				// data correctness check. (failed if type is empty)
				if (!TextUtils.isEmpty(type)) {
					// An unknown type leaves parser null, so the result is false even though id,
					// titles and URL are already set.
					ContentParser parser = null;
					if (type.equals("URLMessage")) {
						parser = new UrlParser();
					} else if (type.equals("GiftMessage")) {
						parser = new GiftParser();
					} else if (type.equals("StampMessage") || type.equals("StampBookMessage")) {
						parser = new StampMessageParser();
					} else if (type.equals("MounterElement")) {
						parser = new MounterPageParser();
					} else if (type.equals("StampElement")) {
						parser = new StampImageParser();
					} else if (type.equals("PrefetchMessage")) {
						parser = new RequestDelayParser();
					} else if (type.equals("CacheImportMessage")) {
						parser = new CacheEntryParser();
					} else if (type.equals("PreviewMessage")) {
						parser = new PreviewParser();
					} else if (type.equals("RelationMessage")) {
						parser = new ReferenceRawParser();
					}
					if (parser != null) {
						// Each parser receives the top-level ID and the raw Detail JSON.
						if (parser.parse(requestText, detail)) {
							// data placement to content
							if (type.equals("URLMessage")) {
								final UrlParser urlParser = (UrlParser) parser;
								itemInfo.payload = urlParser.content;

								// A URL message whose content extensionType is "BroadcastersExtension" is
								// parsed a second time from Detail. If that parse fails, the plain
								// URL content stays in payload.
								if ("BroadcastersExtension".equals(urlParser.content.extensionType)) {
									final BroadcastersExtensionParser broadcastersParser = new BroadcastersExtensionParser(urlParser);
									if (broadcastersParser.parse(requestText, detail)) {
										itemInfo.payload = broadcastersParser.association;
									}
								}
							} else if (type.equals("GiftMessage")) {
								final GiftParser giftParser = (GiftParser) parser;
								itemInfo.payload = giftParser.gift;
							} else if ((type.equals("StampMessage")) || (type.equals("StampBookMessage"))) {
								final StampMessageParser stampMessageParser = (StampMessageParser) parser;
								itemInfo.payload = stampMessageParser.stampListInfo;
							} else if (type.equals("MounterElement")) {
								final MounterPageParser mounterPageParser = (MounterPageParser) parser;
								itemInfo.payload = mounterPageParser.completionStampInfo;
							} else if (type.equals("StampElement")) {
								final StampImageParser stampImageParser = (StampImageParser) parser;
								itemInfo.payload = stampImageParser.stampInfo;
							} else if (type.equals("PrefetchMessage")) {
								final RequestDelayParser requestPrefetchParser = (RequestDelayParser) parser;
								itemInfo.payload = requestPrefetchParser.referenceInfo;
							} else if (type.equals("CacheImportMessage")) {
								final CacheEntryParser requestImportCacheParser = (CacheEntryParser) parser;
								itemInfo.payload = requestImportCacheParser.channelInfo;
							} else if (type.equals("PreviewMessage")) {
								final PreviewParser previewParser = (PreviewParser) parser;
								itemInfo.payload = previewParser.imageInfo;
							} else if (type.equals("RelationMessage")) {
								final ReferenceRawParser referenceRawParser = (ReferenceRawParser) parser;
								itemInfo.payload = referenceRawParser.rawReferenceInfo;
							}

							// Data processing in the Method node
							String method = JsonUtils.getString(jsonString, "Method", null);
							// Success also needs a Method node with non-empty Protocol, Action and
							// Fields. Without them, payload is set but the method returns false.
							if (method != null) {
								String protocol = JsonUtils.getString(method, "Protocol", null);
								String action = JsonUtils.getString(method, "Action", null);
								String fields = JsonUtils.getString(method, "Fields", null);

								// data correctness check. (failed if any one is empty)
								if (!TextUtils.isEmpty(protocol) && !TextUtils.isEmpty(action) && !TextUtils.isEmpty(fields)) {
									itemInfo.methodProtocol = protocol;
									itemInfo.methodAction = action;
									itemInfo.methodFields = fields;
									isSuccess = true;
								}
							}
						}
					}
				}
				break;
			}
		}
		return isSuccess;
	}
}
