package com.dalratix.android.infosound.service.content.request;

import com.dalratix.android.infosound.service.http.RequestErrorCode;
import com.dalratix.android.infosound.service.http.RequestListener;
import com.dalratix.android.infosound.service.http.RequestTask;
import com.dalratix.android.infosound.service.content.JsonResponseParser;
import com.dalratix.android.infosound.service.content.ResponseCache;
import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.android.infosound.service.util.ErrorType;

import org.apache.http.HttpResponse;

/**
 * Routes each finished request back into the manager, whose fields it updates directly.
 */
final class ContentRequestCallback implements RequestListener {
    final ContentRequestManager manager;

    ContentRequestCallback(ContentRequestManager connect) {
        manager = connect;
    }

    /** IRequestCallback implementation class. */
    @Override
    public final void onRequestFinished(RequestErrorCode connectCode, int reqType, HttpResponse res, ItemInfo info, RequestFlag state) {
        // Communication completion notification
        manager.resultFlag = true;
        // Get the communication result, and perform the error check
        if (res != null) {
            // Get the status code
            final int statusCode = res.getStatusLine().getStatusCode();
            final String msg = "Http statusCode: " + statusCode;

            // Determine if there is a valid status code
            if (statusCode != 200) {
                // Response: Notify communication error on home page
                manager.notifyFailure(ErrorType.ERROR_TYPE_COMMUNICATE, null, RequestErrorCode.ERROR_HTTP_STATUS_CODE_BAD, statusCode);
            } else {
                // Get response data
                final String jsonString = RequestTask.readBody(res);
                // A null body is reported as an ID JSON failure, even for content requests.
                if (jsonString != null) {
                    // Analyze response data
                    if (reqType == 1 || reqType == 3) {
                        // Analyze the acquired JSON
                        manager.responseParser = new JsonResponseParser();
                        // Types 1 and 3 are ID responses. The same type is passed so the parser
                        // picks id or uniqueId. On success the content request follows with the
                        // parsed info, reusing manager.request and the original flag.
                        if (manager.responseParser.parseResponse(reqType, jsonString)) {
                            final ItemInfo idInfo = manager.responseParser.itemInfo;
                            // Save the request text and ID
                            if (manager.cache == null) {
                                manager.cache = new ResponseCache();
                            }
                            // The ID JSON is cached under its Code. An empty Code skips caching,
                            // but the content request still runs.
                            manager.cache.putIdEntry(idInfo.code, jsonString);
                            // Run a request for home page
                            manager.requestContentData(manager.request, idInfo, state);
                        } else {
                            // Response: Notify error on home page
                            manager.notifyFailure(ErrorType.ERROR_TYPE_CONTENT, ResponseCode.REPONSE_STATE_CODE_FAILURE_ID_JSON_PARSE, null, statusCode);
                        }
                    } else {
                        // Analyze the acquired JSON
                        manager.handleContentResponse(jsonString, statusCode, info);
                    }
                } else {
                    // Response: Notify error on home page
                    manager.notifyFailure(ErrorType.ERROR_TYPE_CONTENT, ResponseCode.REPONSE_STATE_CODE_FAILURE_ID_JSON_PARSE, null, statusCode);
                }
            }
        } else {
            // Response: Notify communication error on home page
            manager.notifyFailure(ErrorType.ERROR_TYPE_COMMUNICATE, null, connectCode != null ? connectCode : RequestErrorCode.ERROR_CODE_CONNECTION_EXCEPTION, 0);
        }
    }

    /** ICallback implementation class. */
    @Override
    public final void onBusyChanged(boolean flg) {
        final String msg = "responseConnectionState : isConnect " + flg;

        // Notify connection state to application
        manager.callback.onConnectionChanged(flg);
    }
}
